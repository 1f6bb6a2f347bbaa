/*
 * Moves items through an item conduit network on each network tick. For every channel and extract
 * connection it first builds parallel lists of usable insert destinations, then scans the source
 * inventory's slots in a ring from a remembered slot and inserts into those destinations until the
 * conduit's per-cycle rate is spent. Nodes that implement IOptimizedNode also get per-side
 * throttling, skipping of sleeping destinations, an even "math split" mode, and success or penalty
 * reports per side and per destination after each scan. The static scratch sets, map and lists are
 * cleared at the start of each extract connection's work and are filled and read only inside it.
 * The per-path inserted counts live in a map local to one call, so path speed limits are shared by
 * every channel and extract connection in that call.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.filter.ItemFilter;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.item.ItemConduitNodeData;
import com.enderio.enderio.content.conduits.type.item.ItemConduitTicker;
import com.enderio.enderio.init.EIOConduitTypes;
import com.google.common.collect.Maps;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;

/**
 * 物品导管 Ticker Mixin: 线性扫描 + 失败缓存
 */
@Mixin(value = ItemConduitTicker.class, remap = false)
public class ItemConduitTickerMixin {

    /** 复用临时集合,避免 GC(仅主线程) */
    @Unique private static final ObjectOpenHashSet<BlockPos> ENDERIO_OPT_DEST_ATTEMPTED = new ObjectOpenHashSet<>(16);
    /**
     * Positions that took at least one item during this connection's scan. After the scan, a
     * position in the attempted set but not in this one gets a destination penalty, so a block
     * that refused once but accepted later is not penalised.
     */
    @Unique private static final ObjectOpenHashSet<BlockPos> ENDERIO_OPT_DEST_SUCCEEDED = new ObjectOpenHashSet<>(16);

    /** 按目的地位置记录被拒绝的物品(数量为 1 的副本),用于失败缓存 */
    @Unique private static final Object2ObjectOpenHashMap<BlockPos, ItemStack> ENDERIO_OPT_REJECTED = new Object2ObjectOpenHashMap<>(16);

    /** 重用的并行临时列表,同一索引对应同一个插入目的地 */
    @Unique private static final List<ConduitBlockConnection> ENDERIO_OPT_INS_CONNS = new ArrayList<>(32);
    /**
     * These four lists are appended together only in the destination-building loop, so their sizes
     * stay equal. A filter entry may be null, which means the destination has no insert filter.
     */
    @Unique private static final List<IItemHandler> ENDERIO_OPT_INS_HANDLERS = new ArrayList<>(32);
    @Unique private static final List<ItemFilter> ENDERIO_OPT_INS_FILTERS = new ArrayList<>(32);
    @Unique private static final List<ConduitConnectionPath> ENDERIO_OPT_INS_PATHS = new ArrayList<>(32);

    /**
     * @reason 优化物品导管网络的提取与插入
     */
    @Overwrite
    protected void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits) {
        // Game time is compared with each optimised side's next run time, so a throttled side is
        // skipped without any capability lookups.
        long currentTime = level.getGameTime();
        // Counts items sent down each path during this whole call. pathRemaining subtracts it from
        // the path's adjusted speed; for example, with an adjusted speed of 16 and 10 already
        // sent, only 6 more fit, even if they come from another extract connection.
        Map<ConduitConnectionPath, Integer> insertedPerPath = Maps.newHashMap();

        for (DyeColor channel : network.allChannels()) {
            for (ConduitBlockConnection extractConnection : network.extractConnections(channel)) {
                Direction side = extractConnection.connectionSide();

                IOptimizedNode optNode = null;
                boolean sleepEnabled = true;
                // Only IOptimizedNode nodes are throttled. For other nodes optNode stays null, so
                // each penalty, sleep and slot-memory step below is skipped, and they run on every
                // call.
                if (extractConnection.node() instanceof IOptimizedNode optimizedNode) {
                    optNode = optimizedNode;
                    sleepEnabled = !optNode.isSleepDisabled(side);
                    // A side that is not yet due is skipped with no penalty added.
                    if (currentTime < optNode.getNextRunTime(side)) continue;
                }

                List<ConduitConnectionPath> insertPaths = network.insertConnectionsFrom(extractConnection);
                if (insertPaths.isEmpty()) {
                    // A side with no reachable inserts counts as a failed run, so the node can
                    // back off.
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                Holder<ItemConduit> extractConduit = extractConnection.node().conduit(EIOConduitTypes.ITEM.get());
                // A conduit that is not in the tickable list is skipped without a penalty.
                if (!tickableConduits.contains(extractConduit)) continue;

                IItemHandler extractHandler = extractConnection.getSidedCapability(Capabilities.ItemHandler.BLOCK);
                if (extractHandler == null) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                ItemConduitNodeData nodeData = extractConnection.node().getOrCreateNodeData(EIOConduitTypes.NodeData.ITEM.get());
                ItemConduitConnectionConfig connectionConfig = extractConnection.connectionConfig(EIOConduitTypes.ConnectionTypes.ITEM.get());
                // The extract filter is read from slot 0 of the connection inventory. Insert
                // filters are read from slot 1.
                ItemFilter extractFilter = extractConnection.inventory().getStackInSlot(0)
                    .getCapability(EnderIOCapabilities.ITEM_FILTER);

                // Math split is only possible for optimised nodes. Otherwise the normal,
                // optionally round-robin, mode is used.
                boolean isMathSplit = optNode != null && optNode.isMathSplit(side);
                // speed is this connection's item budget for the cycle. extracted counts how much
                // of it has been moved out of the source.
                int speed = extractConduit.value().transferRatePerCycle();
                int extracted = 0;
                boolean hasSuccessfulInsert = false;

                int totalSlots = extractHandler.getSlots();
                // An empty-slot inventory is penalised here. This also keeps totalSlots non-zero
                // for the modulo used to pick the start slot.
                if (totalSlots <= 0) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                // ─────────────────────────────────────────────────────
                // 预计算:在槽位扫描之前构造插入目的地的
                // conns/handlers/filters/paths 并行列表,供下方所有
                // 插入查找复用.
                // ─────────────────────────────────────────────────────
                ENDERIO_OPT_DEST_ATTEMPTED.clear();
                // The scratch state is reset per extract connection, so reject records and attempt
                // records from one source never affect another.
                ENDERIO_OPT_DEST_SUCCEEDED.clear();
                ENDERIO_OPT_REJECTED.clear();
                ENDERIO_OPT_INS_CONNS.clear();
                ENDERIO_OPT_INS_HANDLERS.clear();
                ENDERIO_OPT_INS_FILTERS.clear();
                ENDERIO_OPT_INS_PATHS.clear();

                for (int p = 0; p < insertPaths.size(); p++) {
                    ConduitConnectionPath path = insertPaths.get(p);
                    ConduitBlockConnection insConn = path.end();
                    // Unless self-feed is enabled, a path ending on the same node and the same
                    // side as the extraction is dropped, because it would put items straight back
                    // into the source.
                    if (!connectionConfig.isSelfFeed()
                        && side == insConn.connectionSide()
                        && extractConnection.node() == insConn.node()) continue;
                    // A sleeping destination is left out entirely and not marked as attempted, so
                    // it gets no further penalty this tick.
                    if (sleepEnabled && optNode != null && !optNode.isDestAwake(insConn.connectedBlockPos())) continue;
                    IItemHandler insHandler = insConn.getSidedCapability(Capabilities.ItemHandler.BLOCK);
                    if (insHandler == null) {
                        // A destination without an item handler is recorded as attempted but can
                        // never succeed, so it is penalised after the scan.
                        if (sleepEnabled && optNode != null) ENDERIO_OPT_DEST_ATTEMPTED.add(insConn.connectedBlockPos());
                        continue;
                    }
                    ItemFilter insFilter = insConn.inventory().getStackInSlot(1)
                        .getCapability(EnderIOCapabilities.ITEM_FILTER);
                    ENDERIO_OPT_INS_CONNS.add(insConn);
                    ENDERIO_OPT_INS_HANDLERS.add(insHandler);
                    ENDERIO_OPT_INS_FILTERS.add(insFilter);
                    ENDERIO_OPT_INS_PATHS.add(path);
                }

                if (ENDERIO_OPT_INS_CONNS.isEmpty()) {
                    // With every destination filtered out, the side is penalised as if it had no
                    // paths.
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                // The start slot is taken modulo the slot count, so a remembered slot from a
                // larger inventory stays in range: a stored 30 with 27 slots starts the scan at 3.
                int insCount = ENDERIO_OPT_INS_CONNS.size();
                // 从上次成功的槽位开始扫描
                int startSlot = optNode != null ? optNode.getLastSlot(side) % totalSlots : 0;

                // ── 线性扫描槽位 ──
                int scanned = 0;
                // The iteration cap of 1000 bounds the loop. Successful passes do not advance
                // scanned, so the same slot is retried until the budget runs out, the slot stops
                // giving items, or the cap is reached.
                int loopCount = 0;
                // 插槽间物品过滤结果缓存(相同物品类型跳过后续槽位测试)
                ItemStack lastCheckedItem = ItemStack.EMPTY;
                // The cache holds the extract filter's verdict for the last distinct item and its
                // components. On a hit that passed, the simulated stack is used as it is, without
                // calling the filter again.
                boolean lastCheckResult = false;
                // The loop ends when every slot has been stepped past, when the budget is used, or
                // when the cap is hit.
                while (scanned < totalSlots && extracted < speed && ++loopCount <= 1000) {
                    // Slots wrap around the ring: with 9 slots and a start of 7, the order is 7,
                    // 8, 0, 1, … 6.
                    int i = (startSlot + scanned) % totalSlots;

                    // 快速检查: 空槽位检查防止不必要的 simulate 提取
                    if (extractHandler.getStackInSlot(i).isEmpty()) {
                        scanned++;
                        continue;
                    }

                    // Only the unused part of the budget is requested, and this extraction is a
                    // simulation; real extraction happens only after items have been inserted.
                    int request = speed - extracted;
                    ItemStack extractedItem = extractHandler.extractItem(i, request, true);

                    if (extractedItem.isEmpty()) {
                        scanned++;
                        continue;
                    }

                    // The clamp applies only when the request fits in one stack. For example, with
                    // a maximum stack of 16 and a request of 16, a simulated 64 becomes 16, while
                    // a request of 128 keeps larger counts.
                    int extractedItemMaxStack = extractedItem.getMaxStackSize();
                    // 安全钳位: 防止 simulate 返回超过最大堆叠数的结果
                    if (request <= extractedItemMaxStack && extractedItem.getCount() > extractedItemMaxStack) {
                        extractedItem.setCount(extractedItemMaxStack);
                    }

                    // 提取过滤 (缓存: 相同物品类型跳过后续槽位测试)
                    if (extractFilter != null) {
                        if (ItemStack.isSameItemSameComponents(lastCheckedItem, extractedItem)) {
                            if (!lastCheckResult) { scanned++; continue; }
                        } else {
                            ItemStack filtered = extractFilter.test(extractHandler, extractedItem);
                            // The unfiltered simulated stack is cached before it is replaced by
                            // the filter result, so later slots are compared against what the
                            // source actually offered.
                            lastCheckedItem = extractedItem.copy();
                            lastCheckResult = !filtered.isEmpty();
                            if (!lastCheckResult) { scanned++; continue; }
                            extractedItem = filtered;
                        }
                    }

                    if (isMathSplit) {
                        // Worked split: 10 items over 3 destinations gives a base of 3 and a
                        // remainder of 1.
                        int totalAmt = extractedItem.getCount();
                        int baseAmount = totalAmt / insCount;
                        int remainder = totalAmt % insCount;
                        int startIndex = nodeData.getIndex(side) % insCount;
                        int successfullyExtracted = 0;

                        for (int j = 0; j < insCount; j++) {
                            int currentIndex = (startIndex + j) % insCount;
                            // The first remainder destinations visited from startIndex get one
                            // extra item. So 10 over 3 becomes 4, 3, 3, and 2 over 3 becomes 1, 1,
                            // 0.
                            int amountToSend = baseAmount + (j < remainder ? 1 : 0);
                            if (amountToSend <= 0) continue;

                            IItemHandler targetHandler = ENDERIO_OPT_INS_HANDLERS.get(currentIndex);
                            ConduitBlockConnection targetConn = ENDERIO_OPT_INS_CONNS.get(currentIndex);
                            ConduitConnectionPath targetPath = ENDERIO_OPT_INS_PATHS.get(currentIndex);
                            // Each share keeps to its path's remaining capacity, as in normal mode.
                            int pathRemaining = enderio_conduit_opt$pathRemaining(targetPath, extractConduit.value().networkTickRate(), insertedPerPath);
                            // A full path's share is not handed to the other destinations in this
                            // pass.
                            if (pathRemaining <= 0) continue;
                            // A share is cut to what the path can still carry.
                            ItemStack insertStack = extractedItem.copyWithCount(Math.min(amountToSend, pathRemaining));
                            ItemFilter targetFilter = ENDERIO_OPT_INS_FILTERS.get(currentIndex);

                            if (targetFilter != null) {
                                ItemStack testInsert = targetFilter.test(targetHandler, insertStack.copy());
                                if (testInsert.isEmpty()) {
                                    // A filter belongs to this connection only, so the block is not
                                    // recorded as rejected for its other connections.
                                    continue;
                                } else if (testInsert.getCount() < insertStack.getCount()) {
                                    // A filter that passes only part of the stack lowers the
                                    // amount offered.
                                    insertStack = testInsert;
                                }
                            }

                            // 快速拒绝缓存: 该目的地已拒绝过同类物品
                            ItemStack rejectedPrev = ENDERIO_OPT_REJECTED.get(targetConn.connectedBlockPos());
                            // If this position already refused the same item during this scan, the
                            // insert call is skipped and the position only counts as attempted.
                            if (rejectedPrev != null && ItemStack.isSameItemSameComponents(rejectedPrev, insertStack)) {
                                ENDERIO_OPT_DEST_ATTEMPTED.add(targetConn.connectedBlockPos());
                                continue;
                            }

                            // The insert is real, not simulated. Everything inserted across the
                            // destinations is then pulled from the source in one extraction
                            // further down.
                            ItemStack notInserted = ItemHandlerHelper.insertItem(targetHandler, insertStack, false);
                            int inserted = insertStack.getCount() - notInserted.getCount();
                            successfullyExtracted += inserted;

                            if (inserted > 0) {
                                insertedPerPath.compute(targetPath, (k, v) -> v == null ? inserted : v + inserted);
                                ENDERIO_OPT_DEST_SUCCEEDED.add(targetConn.connectedBlockPos());
                                ENDERIO_OPT_REJECTED.remove(targetConn.connectedBlockPos());
                            } else {
                                ENDERIO_OPT_DEST_ATTEMPTED.add(targetConn.connectedBlockPos());
                                // A one-item copy is stored under the block position, so the
                                // refusal also applies to other paths that end at that block.
                                ENDERIO_OPT_REJECTED.put(targetConn.connectedBlockPos(), extractedItem.copyWithCount(1));
                            }
                        }

                        if (successfullyExtracted > 0) {
                            // Slot i is not advanced after a success, so the next pass retries the
                            // same slot with the remaining budget.
                            extractHandler.extractItem(i, successfullyExtracted, false);
                            hasSuccessfulInsert = true;
                            extracted += successfullyExtracted;
                            // The start index rotates by the remainder, so the extra items move
                            // on: with 3 destinations, a start of 0 and a remainder of 1, the next
                            // split starts at 1.
                            nodeData.setIndex(side, (startIndex + remainder) % insCount);
                            if (optNode != null) optNode.setLastSlot(side, i);
                            continue;
                        } else {
                            // Nothing was placed anywhere, so the scan moves to the next slot.
                            scanned++;
                            continue;
                        }
                    }

                    // 普通模式(可选轮询分布)
                    int startingIndex = 0;
                    if (connectionConfig.isRoundRobin()) {
                        startingIndex = nodeData.getIndex(side);
                        // A stored index that is not below insCount (for example, 3 when only 2
                        // destinations remain) restarts at 0.
                        if (insCount <= startingIndex) startingIndex = 0;
                    }

                    // 线性扫描:单槽位重试所有目的地
                    boolean insertedInThisSlot = false;
                    // 使用预计算的列表(O(1) 索引访问,无迭代器分配)
                    for (int j = startingIndex; j < startingIndex + insCount; j++) {
                        // Every destination is visited once in order: a start of 2 with 4
                        // destinations gives 2, 3, 0, 1.
                        int insertIndex = j % insCount;

                        ConduitConnectionPath insertPath = ENDERIO_OPT_INS_PATHS.get(insertIndex);
                        ConduitBlockConnection insertConnection = ENDERIO_OPT_INS_CONNS.get(insertIndex);
                        IItemHandler insertHandler = ENDERIO_OPT_INS_HANDLERS.get(insertIndex);
                        int remaining = enderio_conduit_opt$pathRemaining(insertPath, extractConduit.value().networkTickRate(), insertedPerPath);

                        if (remaining <= 0) continue;

                        // A copy is used so that extractedItem keeps the simulated amount for
                        // comparisons and reject records.
                        ItemStack itemToInsert = extractedItem.copy();
                        if (itemToInsert.getCount() > remaining) {
                            itemToInsert.setCount(remaining);
                        }

                        ItemFilter insertFilter = ENDERIO_OPT_INS_FILTERS.get(insertIndex);
                        if (insertFilter != null) {
                            // An insert filter may shrink or empty the offered stack. An empty
                            // result skips the destination without recording a refusal.
                            itemToInsert = insertFilter.test(insertHandler, itemToInsert);
                            if (itemToInsert.isEmpty()) {
                                continue;
                            }
                        }

                        // 快速拒绝缓存检查
                        ItemStack rejectedPrev = ENDERIO_OPT_REJECTED.get(insertConnection.connectedBlockPos());
                        if (rejectedPrev != null && ItemStack.isSameItemSameComponents(rejectedPrev, itemToInsert)) {
                            ENDERIO_OPT_DEST_ATTEMPTED.add(insertConnection.connectedBlockPos());
                            continue;
                        }

                        // 直接插入(单次调用)
                        ItemStack notInserted = ItemHandlerHelper.insertItem(insertHandler, itemToInsert, false);
                        // The items not inserted are returned, so the difference is the amount
                        // that was accepted.
                        int successfullyInserted = itemToInsert.getCount() - notInserted.getCount();

                        if (successfullyInserted <= 0) {
                            if (optNode != null) {
                                ENDERIO_OPT_DEST_ATTEMPTED.add(insertConnection.connectedBlockPos());
                                // Attempt and reject records are kept here only for optimised
                                // nodes, since they are used only by the node updates after the
                                // scan.
                                ENDERIO_OPT_REJECTED.put(insertConnection.connectedBlockPos(), extractedItem.copyWithCount(1));
                            }
                            continue;
                        }

                        extracted += successfullyInserted;
                        // Extraction follows a successful insert and uses exactly the inserted
                        // count, so the source gives up only what has been placed.
                        extractHandler.extractItem(i, successfullyInserted, false);
                        insertedPerPath.compute(insertPath, (k, v) -> v == null ? successfullyInserted : v + successfullyInserted);
                        hasSuccessfulInsert = true;
                        insertedInThisSlot = true;

                        if (optNode != null) {
                            ENDERIO_OPT_DEST_SUCCEEDED.add(insertConnection.connectedBlockPos());
                            ENDERIO_OPT_REJECTED.remove(insertConnection.connectedBlockPos());
                            optNode.setLastSlot(side, i);
                        }

                        if (connectionConfig.isRoundRobin()) {
                            // The index can reach insCount here; the bounds check before the loop
                            // then resets it to 0 on the next pass.
                            nodeData.setIndex(side, insertIndex + 1);
                        }

                        if (extracted >= speed) break;

                        // 更新剩余物品用于下一个目的地
                        int reRequest = speed - extracted;
                        // The slot is simulated again after each insert, so the next destination
                        // is offered what is left in it, limited by the remaining budget, clamped
                        // the same way as above and filtered again without the cache.
                        extractedItem = extractHandler.extractItem(i, reRequest, true);
                        if (extractedItem.isEmpty()) break;
                        // 安全钳位,与上方保持一致
                        if (reRequest <= extractedItemMaxStack && extractedItem.getCount() > extractedItemMaxStack) {
                            extractedItem.setCount(extractedItemMaxStack);
                        }
                        if (extractFilter != null) {
                            extractedItem = extractFilter.test(extractHandler, extractedItem);
                            if (extractedItem.isEmpty()) break;
                        }
                    }

                    // After an insert, the same slot is scanned again. It is passed over only once
                    // no destination takes anything from it.
                    if (!insertedInThisSlot) scanned++;
                }

                // ─────────────────────────────────────────────
                // 槽位扫描结束后: 更新各目的地的惩罚/成功状态,
                // 再根据 hasSuccessfulInsert 更新本连接的状态.
                // ─────────────────────────────────────────────
                if (sleepEnabled && optNode != null) {
                    // Destinations that were tried but never took an item get a penalty, so they
                    // can be put to sleep.
                    for (BlockPos attemptedPos : ENDERIO_OPT_DEST_ATTEMPTED) {
                        if (!ENDERIO_OPT_DEST_SUCCEEDED.contains(attemptedPos)) {
                            optNode.markDestPenalty(attemptedPos);
                        }
                    }
                    for (BlockPos succeededPos : ENDERIO_OPT_DEST_SUCCEEDED) {
                        optNode.markDestSuccess(succeededPos);
                    }
                }

                if (optNode != null) {
                    // The side's outcome depends on whether any item moved from any slot during
                    // this scan.
                    if (hasSuccessfulInsert) {
                        // 本 tick 有成功转移
                        optNode.markSuccessful(side);
                    } else {
                        // 本 tick 无成功转移 --> 累计惩罚
                        optNode.addPenalty(side);
                    }
                }
            }
        }
    }

    /**
     * Returns the path's speed, adjusted for the conduit's network tick rate, minus what has
     * already been sent down it in this call. The result can be zero or negative, and callers skip
     * the path in that case: for example, an adjusted speed of 8 with 8 already sent leaves 0.
     */
    @Unique
    private static int enderio_conduit_opt$pathRemaining(ConduitConnectionPath path, int networkTickRate, Map<ConduitConnectionPath, Integer> insertedPerPath) {
        return path.property(ItemConduit.PATH_SPEED_AND_TICK_RATE).getAdjustedSpeed(networkTickRate) - insertedPerPath.getOrDefault(path, 0);
    }
}
