/*
 * Schedules conduit extraction per connection side, waiting longer after each failed attempt. Each
 * tick, filterConnections keeps only the connections whose next run time has come and records the
 * optimized ones. During extraction, setCurrentConnection names the connection being served and
 * markSuccessful records that it moved something. afterTick then reschedules every recorded
 * connection. All state is static and shared, so within one tick these calls must run in that
 * order. Separately, nodes can sleep on a block position, and wakeUp clears their penalties when
 * that block changes.
 */
package com.cysaza.enderio_conduit_opt.conduit;

import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class ConduitBackoffManager {

    /**
     * Advanced once per server tick by the tick handler and compared against each side's next run
     * time.
     */
    public static long absoluteServerTick = 0;
    /**
     * Upper bound on a failure penalty, so a failing side is retried at least every 40 ticks.
     */
    public static final int MAX_WAIT_TICK = 40;

    private static ConduitBlockConnection currentExtractConnection = null;
    /**
     * Reference sets compare connections by identity, not by equals.
     */
    private static final ReferenceOpenHashSet<ConduitBlockConnection> tickedThisTick = new ReferenceOpenHashSet<>();
    private static final ReferenceOpenHashSet<ConduitBlockConnection> successfulThisTick = new ReferenceOpenHashSet<>();

    /**
     * Nodes asleep on a block position, as a side facing it or a destination at it, until a change
     * there wakes them.
     */
    private static final Map<BlockPos, Set<IOptimizedNode>> sleepers = new HashMap<>();

    public static void clearState() {
        tickedThisTick.clear();
        successfulThisTick.clear();
        currentExtractConnection = null;
    }

    /**
     * 获取连接设定的自定义频率。
     * @param connection 连接信息
     * @return 频率 (Ticks)
     */
    public static int getCustomFrequency(ConduitBlockConnection connection) {
        if (connection.node() instanceof IOptimizedNode optNode) {
            return optNode.getCustomFreq(connection.connectionSide());
        }
        // Nodes without the optimized interface fall back to a fixed 20-tick frequency.
        return 20;
    }

    /**
     * 过滤出已到运行时间的连接。
     * @param originalConnections 原始连接列表
     * @return 过滤后的列表
     */
    public static List<ConduitBlockConnection> filterConnections(
            List<ConduitBlockConnection> originalConnections
    ) {
        // 预分配容量，减少扩容开销
        List<ConduitBlockConnection> readyConnections =
                new ArrayList<>(originalConnections.size());
        // Starting a new pass drops any records left from an earlier pass that was not followed by
        // afterTick.
        tickedThisTick.clear();
        successfulThisTick.clear();

        long currentTime = absoluteServerTick;

        // --- 过滤准备就绪的连接 ---
        for (ConduitBlockConnection conn : originalConnections) {
            if (conn.node() instanceof IOptimizedNode optNode) {
                long nextRun = optNode.getNextRunTime(conn.connectionSide());
                if (currentTime < nextRun) continue; // 等待冷却
                readyConnections.add(conn);
                tickedThisTick.add(conn); // 标记为本 Tick 即将尝试
            } else {
                // Non-optimized nodes pass on every call but are never recorded, so afterTick
                // never reschedules them.
                readyConnections.add(conn);
            }
        }

        return readyConnections;
    }

    public static void setCurrentConnection(ConduitBlockConnection conn) {
        currentExtractConnection = conn;
    }

    /**
     * This only takes effect if setCurrentConnection was called for the connection being served;
     * otherwise nothing is recorded.
     */
    public static void markSuccessful() {
        if (currentExtractConnection != null) {
            successfulThisTick.add(currentExtractConnection);
        }
    }

    public static void afterTick() {
        long currentTime = absoluteServerTick;

        // 遍历本轮参与传输的所有节点
        for (ConduitBlockConnection conn : tickedThisTick) {
            if (conn.node() instanceof IOptimizedNode optNode) {
                Direction side = conn.connectionSide();

                // 如果传输成功，重置惩罚，更新下次运行时间
                if (successfulThisTick.contains(conn)) {
                    optNode.setPenalty(side, 0);
                    // 正常传输，下次运行时间 = 当前时间 + 自定义频率
                    optNode.setNextRunTime(side, currentTime + optNode.getCustomFreq(side));
                } else {
                    // 传输失败（不成功）
                    int currentPenalty = optNode.getPenalty(side);
                    // 初始化惩罚值：如果之前是 0，从自定义频率开始计算惩罚
                    if (currentPenalty == 0) currentPenalty = optNode.getCustomFreq(side);

                    // 计算新惩罚：整数运算实现 *1.3 并加 0.9 向上取整，最后 Math.min 封顶
                    int newPenalty = Math.min(MAX_WAIT_TICK, (currentPenalty * 13 + 9) / 10);
                    // With frequency 20, repeated failures give 26, then 34, then 45, which is
                    // capped to 40.
                    optNode.setPenalty(side, newPenalty);

                    // 设定下次运行时间
                    optNode.setNextRunTime(side, currentTime + newPenalty);
                }
            }
        }
        // Also clears the current connection, so a later markSuccessful cannot credit this tick's
        // last connection.
        clearState();
    }

    public static void sleepOn(BlockPos pos, IOptimizedNode node) {
        // One node may sleep on several positions; each position keeps its own set.
        sleepers.computeIfAbsent(pos, k -> new ReferenceOpenHashSet<>()).add(node);
    }

    /**
     * The block at pos changed: every side facing it and every destination sleep on it ends now.
     */
    public static void wakeUp(BlockPos pos) {
        // Removing the entry makes each sleep one-shot: a node must call sleepOn again to be woken
        // by a later change.
        Set<IOptimizedNode> nodes = sleepers.remove(pos);
        if (nodes == null) return;
        for (IOptimizedNode node : nodes) {
            // Side penalties are reset only when the node's block entity can be reached; the
            // destination is marked successful in every case.
            if (node instanceof IConduitNodeAccess access && access.getConduitBundleAsBlockEntity() != null) {
                BlockPos nodePos = access.getConduitBundleAsBlockEntity().getBlockPos();
                for (Direction dir : Direction.values()) {
                    if (nodePos.relative(dir).equals(pos)) node.resetPenalty(dir);
                }
            }
            node.markDestSuccess(pos);
        }
    }
}
