/*
 * Item conduit ticker, scheduled every tick, that moves items from extract connections to insert
 * connections and applies its own per-side wait. Extract sides that are not yet due are dropped
 * first. Inserts are sorted by priority, highest first. Each remaining extract then moves up to
 * its speed, slot by slot: it simulates the extraction, inserts into targets in round-robin or
 * priority order, and then really extracts only what was inserted. Last, each side's next run tick
 * is set from its result. ConduitBackoffManager's shared state is set per extract, marked on
 * success and cleared at the end.
 */
package com.cysaza.enderio_conduit_opt.conduit;

import com.enderio.api.conduit.ColoredRedstoneProvider;
import com.enderio.api.conduit.ConduitApi;
import com.enderio.api.conduit.ConduitGraph;
import com.enderio.api.conduit.ConduitType;
import com.enderio.api.conduit.ticker.CapabilityAwareConduitTicker;
import com.enderio.api.filter.ItemStackFilter;
import com.enderio.conduits.common.capability.ExtractionSpeedUpgrade;
import com.enderio.conduits.common.conduit.type.item.ItemConduitData;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class OptimizedItemConduitTicker extends CapabilityAwareConduitTicker<ItemConduitData, IItemHandler> {

    /**
     * Single shared ticker instance.
     */
    public static final OptimizedItemConduitTicker INSTANCE = new OptimizedItemConduitTicker();

    /**
     * Base speed per conduit type, computed once and kept for the life of the map; the fallback
     * value is cached too.
     */
    private static final Map<ConduitType<?>, Integer> SPEED_CACHE = new ConcurrentHashMap<>();

    /**
     * Waiting is per side through the next run tick, so a side whose frequency is 20 still runs
     * only once every 20 ticks.
     */
    @Override
    public int getTickRate() {
        // 每 tick 调度一次，等待由下方的频率与惩罚逻辑自行实现
        return 1;
    }

    @Override
    protected Capability<IItemHandler> getCapability() {
        return ForgeCapabilities.ITEM_HANDLER;
    }

    /**
     * Three registry paths get fixed values. Any other type reads a public int field named
     * transferRate by reflection, and any exception, such as the field being absent, yields 4.
     */
    private int getBaseSpeed(ConduitType<?> type) {
        return SPEED_CACHE.computeIfAbsent(type, t -> {
            ResourceLocation key = ConduitApi.INSTANCE.getConduitTypeRegistry().getKey(t);
            if (key != null) {
                String path = key.m_135815_();
                if (path.equals("speedy_item_conduit")) return 2;
                if (path.equals("melodic_item_conduit")) return 256000;
                if (path.equals("stellar_item_conduit")) return 2000000;
            }

            try {
                Field field = t.getClass().getField("transferRate");
                return field.getInt(t);
            } catch (Exception ignored) {
                return 4;
            }
        });
    }

    /**
     * True when every slot from afterIndex to the last slot is empty, and also true when
     * afterIndex is at or past the slot count.
     */
    private boolean isEmpty(IItemHandler itemHandler, int afterIndex) {
        for (int i = afterIndex; i < itemHandler.getSlots(); i++) {
            if (!itemHandler.getStackInSlot(i).m_41619_()) return false;
        }
        return true;
    }

    @Override
    protected void tickCapabilityGraph(ServerLevel level, ConduitType<ItemConduitData> type, List<CapabilityAwareConduitTicker.CapabilityConnection> inserts, List<CapabilityAwareConduitTicker.CapabilityConnection> extracts, ConduitGraph<ItemConduitData> graph, ColoredRedstoneProvider coloredRedstoneProvider) {
        // 当前绝对服务器 Tick
        long currentTime = ConduitBackoffManager.absoluteServerTick;

        // --- 频率检查：判断是否到达设定的频率 ---
        extracts.removeIf(conn -> {
            // Connections whose side does not implement IItemSidedFreqExt are never filtered out
            // and run every tick.
            ItemConduitData.ItemSidedData sidedData = ((ItemConduitData) conn.data).get(conn.direction);
            if (sidedData instanceof IItemSidedFreqExt ext) {
                // removeIf mutates the caller's extracts list, so sides that are not due are also
                // skipped by the result pass at the end.
                if (currentTime < ext.enderio_opt$getNextRunTime()) {
                    return true; // 时间未到，不加入本次执行列表
                }
                // The flag is cleared only for sides that run this tick, so the final pass judges
                // each side on this tick's transfers.
                ext.enderio_opt$setSuccessful(false); // 初始化成功标志
            }
            return false;
        });

        if (extracts.isEmpty()) return;

        // 按优先级从高到低排序插入目标
        inserts.sort(Comparator.comparingInt((CapabilityAwareConduitTicker.CapabilityConnection conn) -> ((ItemConduitData) conn.data).get(conn.direction).getPriority()).reversed());

        // The whole graph shares one type, so the base speed is looked up once per call.
        int baseSpeed = getBaseSpeed(type);

        extractLoop:
        for (CapabilityAwareConduitTicker.CapabilityConnection extract : extracts) {
            // The connection is set before any transfer, so markSuccessful below applies to this
            // extract.
            ConduitBackoffManager.setCurrentConnection(extract.data, extract.direction);

            IItemHandler extractHandler = (IItemHandler) extract.capability;
            int extractedAmount = 0;
            int currentSpeed = baseSpeed;

            if (extract.upgrade instanceof ExtractionSpeedUpgrade speedUpgrade) {
                // The speed doubles per upgrade tier; for example, base 4 with tier 2 gives 4 × 4
                // = 16 items per run.
                currentSpeed *= (int) Math.pow(2, speedUpgrade.tier());
            }

            // The scan stops once all slots are checked or the speed budget is used up.
            for (int i = 0; i < extractHandler.getSlots() && extractedAmount < currentSpeed; i++) {
                // This is only a simulation for the remaining budget; the real extraction happens
                // further down, and only for the amount actually inserted, so items that no target
                // accepts stay in the source.
                ItemStack extractedItem = extractHandler.extractItem(i, currentSpeed - extractedAmount, true);
                if (extractedItem.m_41619_()) continue;
                if (!(extract.extractFilter instanceof ItemStackFilter itemFilter)
                        || itemFilter.test(extractedItem)) {

                    ItemConduitData.ItemSidedData sidedExtractData = ((ItemConduitData) extract.data).get(extract.direction);
                    // When round-robin is on, an index at or past the insert count, for example
                    // after targets were removed, wraps to 0; otherwise every slot starts from the
                    // highest-priority insert.
                    if (sidedExtractData.isRoundRobin) {
                        if (inserts.size() <= sidedExtractData.rotatingIndex) {
                            sidedExtractData.rotatingIndex = 0;
                        }
                    } else {
                        sidedExtractData.rotatingIndex = 0;
                    }

                    ItemStack toInsertStack = extractedItem.m_41777_();
                    int totalInsertedForThisSlot = 0;

                    // This visits each insert exactly once, starting at rotatingIndex; with 3
                    // inserts and an index of 2, the order is 2, 0, 1.
                    for (int j = sidedExtractData.rotatingIndex; j < sidedExtractData.rotatingIndex + inserts.size(); j++) {
                        int insertIndex = j % inserts.size();
                        CapabilityAwareConduitTicker.CapabilityConnection insert = inserts.get(insertIndex);

                        // Without self-feed, items are never put back into the same side they came
                        // from.
                        if (!sidedExtractData.isSelfFeed
                                && extract.direction == insert.direction
                                && extract.data == insert.data) {
                            continue;
                        }

                        if (insert.insertFilter instanceof ItemStackFilter itemFilter
                                && !itemFilter.test(toInsertStack)) {
                            continue;
                        }

                        // This insert is real, made before the source is drained; the extraction
                        // further down must remove the same count.
                        ItemStack notInserted = ItemHandlerHelper.insertItem((IItemHandler)insert.capability, toInsertStack, false);
                        int successfullyInserted = toInsertStack.m_41613_() - notInserted.m_41613_();

                        if (successfullyInserted > 0) {
                            totalInsertedForThisSlot += successfullyInserted;
                            extractedAmount += successfullyInserted;

                            // 标记当前管道成功
                            ConduitBackoffManager.markSuccessful();
                            if (sidedExtractData instanceof IItemSidedFreqExt ext) ext.enderio_opt$setSuccessful(true);

                            if (sidedExtractData.isRoundRobin) {
                                // The next rotation begins just after the target that accepted
                                // items.
                                sidedExtractData.rotatingIndex = insertIndex + 1;
                            }

                            // Whatever was not inserted is offered to the next target.
                            toInsertStack = notInserted;

                            if (toInsertStack.m_41619_() || extractedAmount >= currentSpeed) {
                                break;
                            }
                        }
                    }

                    if (totalInsertedForThisSlot > 0) {
                        // The slot is drained only by the total that was placed.
                        extractHandler.extractItem(i, totalInsertedForThisSlot, false);
                        // The scan moves on to the next extract when the budget is met or no later
                        // slot holds anything; otherwise it continues with the next slot.
                        if (extractedAmount >= currentSpeed || isEmpty(extractHandler, i + 1)) {
                            continue extractLoop;
                        }
                    }
                }
            }
        }

        // --- 根据本 Tick 的结果，调整该管道的下一次运行时间 ---
        for (CapabilityAwareConduitTicker.CapabilityConnection conn : extracts) {
            ItemConduitData.ItemSidedData sidedData = ((ItemConduitData) conn.data).get(conn.direction);
            if (sidedData instanceof IItemSidedFreqExt ext) {
                int baseFreq = ext.enderio_opt$getFreq(); // 基础频率

                if (ext.enderio_opt$isSuccessful()) {
                    // 成功了：重置惩罚，下次按基础频率跑
                    ext.enderio_opt$setPenalty(0);
                    // A success clears the backoff and schedules the next run one base frequency
                    // from now.
                    ext.enderio_opt$setNextRunTime(currentTime + baseFreq);
                } else {
                    // 失败了：施加惩罚 (乘以 1.3，每次额外多等 30%)
                    int currentPenalty = ext.enderio_opt$getPenalty();
                    // The first failure seeds the penalty from the base frequency; with a
                    // frequency of 0 the penalty stays 0 and the side keeps running every tick.
                    if (currentPenalty <= 0) currentPenalty = baseFreq; // 第一次失败从基础频率起算

                    // 惩罚上限最高为 100 ticks
                    int newPenalty = Math.min(100, (currentPenalty * 13 + 9) / 10);
                    ext.enderio_opt$setPenalty(newPenalty);
                    ext.enderio_opt$setNextRunTime(currentTime + newPenalty);
                }
            }
        }

        // Shared backoff state is reset after every extract has been processed and rescheduled.
        ConduitBackoffManager.clearState();
    }
}
