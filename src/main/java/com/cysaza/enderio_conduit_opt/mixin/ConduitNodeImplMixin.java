/*
 * Keeps per-node timing state for conduit nodes: a penalty and next-run game time for each side,
 * and a penalty and wake time for each destination position. A failed attempt grows the penalty by
 * about 36%, at least +1, capped by the conduit type's max sleep from EIOOptimizerAPI. Success
 * clears the penalty. Per-side settings such as frequency, split and sleep-off are not held here;
 * they are read from the owning bundle block entity when it implements IOptimizedNode. Failed
 * sides and destinations also register with ConduitBackoffManager.sleepOn at the position they
 * wait on.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.network.ConduitNodeImpl;
import com.enderio.enderio.content.conduits.network.IConduitNodeAttachment;
import com.cysaza.enderio_conduit_opt.api.EIOOptimizerAPI;
import com.cysaza.enderio_conduit_opt.conduit.ConduitBackoffManager;
import com.cysaza.enderio_conduit_opt.conduit.IConduitNodeAccess;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * <h2>Per-node sleep state:</h2>
 * <p>
 * 1. Dynamic Exponential Backoff: Recalculates wakeup time based on current Penalty.<br>
 * 2. Per-Destination Blacklist: Uses dynamic backoff for each neighbor individually.<br>
 * 3. Destination success clears that destination's blacklist entry in O(1).
 */
@Mixin(value = ConduitNodeImpl.class, remap = false)
public abstract class ConduitNodeImplMixin implements IOptimizedNode, IConduitNodeAccess {

    @Shadow
    private IConduitNodeAttachment conduitBundle;

    @Shadow
    public abstract Holder<Conduit<?, ?>> conduit();
    /**
     * Game time per side at which that side may run again, indexed by Direction ordinal. It is 0
     * after resetPenalty.
     */
    @Unique
    private final long[] enderio_conduit_opt$nextRunTime = new long[6];
    @Unique
    private final int[] enderio_conduit_opt$penalty = new int[6];
    /**
     * A missing key reads as the fastutil default of 0. An unknown destination therefore has
     * penalty 0 and wake time 0, which isDestAwake treats as awake.
     */
    @Unique
    private final Object2LongOpenHashMap<BlockPos> enderio_conduit_opt$destSleep = new Object2LongOpenHashMap<>();
    @Unique
    private final Object2IntOpenHashMap<BlockPos> enderio_conduit_opt$destPenalty = new Object2IntOpenHashMap<>();
    /**
     * Per-side slot number, starting at 0, kept for callers of getLastSlot and setLastSlot.
     */
    @Unique
    private final int[] enderio_conduit_opt$lastSlot = new int[6];

    @Override
    public long getNextRunTime(Direction dir) {
        return enderio_conduit_opt$nextRunTime[dir.ordinal()];
    }

    @Override
    public int getPenalty(Direction dir) {
        return enderio_conduit_opt$penalty[dir.ordinal()];
    }

    @Override
    public void setPenalty(Direction dir, int penalty) {
        enderio_conduit_opt$penalty[dir.ordinal()] = penalty;
    }

    @Override
    public void setNextRunTime(Direction dir, long time) {
        enderio_conduit_opt$nextRunTime[dir.ordinal()] = time;
    }

    @Override
    public void resetPenalty(Direction dir) {
        enderio_conduit_opt$penalty[dir.ordinal()] = 0;
        enderio_conduit_opt$nextRunTime[dir.ordinal()] = 0;
    }


    @Unique
    private int enderio_conduit_opt$getMaxSleep() {
        Conduit<?, ?> conduit = conduit().value();
        return EIOOptimizerAPI.resolveMaxSleep(conduit.type());
    }

    /**
     * Sleep-off on a side makes max sleep 0. In addPenalty, any frequency of 0 or more then takes
     * the fixed-delay branch.
     */
    @Unique
    private int enderio_conduit_opt$getMaxSleep(Direction dir) {
        if (isSleepDisabled(dir)) return 0;
        return enderio_conduit_opt$getMaxSleep();
    }

    @Override
    public void markSuccessful(Direction dir) {
        int index = dir.ordinal();
        enderio_conduit_opt$penalty[index] = 0;
        // Set soft throttling based on the current custom frequency
        if (this.getConduitBundleAsBlockEntity() != null && this.getConduitBundleAsBlockEntity().getLevel() != null) {
            // After success, the side waits its frequency: at game time 1000 with frequency 20,
            // the next run is 1020. Without a level, only the penalty is cleared.
            enderio_conduit_opt$nextRunTime[index] = this.getConduitBundleAsBlockEntity().getLevel().getGameTime() + this.getCustomFreq(dir);
        }
    }

    @Override
    public void addPenalty(Direction dir) {
        int index = dir.ordinal();
        int customFreq = this.getCustomFreq(dir);
        int maxSleep = enderio_conduit_opt$getMaxSleep(dir);

        if (this.getConduitBundleAsBlockEntity() == null || this.getConduitBundleAsBlockEntity().getLevel() == null) return;
        long currentTime = this.getConduitBundleAsBlockEntity().getLevel().getGameTime();
        // The side sleeps on its neighbouring block, so a change there wakes it.
        ConduitBackoffManager.sleepOn(this.getConduitBundleAsBlockEntity().getBlockPos().relative(dir), this);

        // High-frequency throttling (>= max sleep): bypass penalty accumulation
        if (customFreq >= maxSleep) {
            // When the frequency is at or above max sleep, including any side with sleep disabled,
            // the delay is the frequency itself and never grows. For example, frequency 20 with
            // max 10 gives a 20-tick delay every time.
            enderio_conduit_opt$penalty[index] = customFreq;
            enderio_conduit_opt$nextRunTime[index] = currentTime + customFreq;
            return;
        }

        // Short-circuit: already reached maximum penalty, reuse existing value
        int currentPenalty = enderio_conduit_opt$penalty[index];
        // Once the penalty is at the cap, the side just waits max sleep again.
        if (currentPenalty >= maxSleep) {
            enderio_conduit_opt$nextRunTime[index] = currentTime + maxSleep;
            return;
        }

        // The first failure starts from the frequency. With frequency 20 and max 200: 20*136/100 =
        // 27, then 36, then 48, and so on up to 200. The +1 floor matters for small values:
        // penalty 2 gives 2*136/100 = 2, so max(3, 2) = 3.
        if (currentPenalty == 0) currentPenalty = customFreq;
        int newPenalty = Math.min(maxSleep, Math.max(currentPenalty + 1, currentPenalty * 136 / 100));
        enderio_conduit_opt$penalty[index] = newPenalty;
        enderio_conduit_opt$nextRunTime[index] = currentTime + newPenalty;
    }

    @Override
    public void markDestPenalty(BlockPos destPos) {
        // Short-circuit: maxSleep <= 0
        int maxPenalty = enderio_conduit_opt$getMaxSleep();
        // A max sleep of 0 or less turns off destination backoff, and nothing is recorded.
        if (maxPenalty <= 0) return;

        int currentPenalty = enderio_conduit_opt$destPenalty.getInt(destPos);
        var bundle = this.getConduitBundleAsBlockEntity();
        if (bundle == null || bundle.getLevel() == null) return;
        long currentTime = bundle.getLevel().getGameTime();
        ConduitBackoffManager.sleepOn(destPos, this);

        // Short-circuit: already reached maximum penalty
        if (currentPenalty >= maxPenalty) {
            enderio_conduit_opt$destSleep.put(destPos, currentTime + maxPenalty);
            return;
        }

        // A destination's first failure sleeps 2 ticks. Later ones sleep 3, 4, 5, 6, 8 and so on,
        // because 6*136/100 = 8 beats 6+1, capped at max sleep.
        int newPenalty = Math.min(maxPenalty, Math.max(currentPenalty + 1, currentPenalty == 0 ? 2 : currentPenalty * 136 / 100));
        enderio_conduit_opt$destPenalty.put(destPos, newPenalty);
        enderio_conduit_opt$destSleep.put(destPos, currentTime + newPenalty);
    }

    @Override
    public void markDestSuccess(BlockPos destPos) {
        // Removing both entries returns the destination to the default state, so its next failure
        // starts again at 2.
        enderio_conduit_opt$destPenalty.removeInt(destPos);
        enderio_conduit_opt$destSleep.removeLong(destPos);
    }

    @Override
    public boolean isDestAwake(BlockPos destPos) {
        // Without a level, every destination counts as awake. Otherwise a destination is awake
        // once game time reaches its stored wake time.
        if (this.getConduitBundleAsBlockEntity() == null || this.getConduitBundleAsBlockEntity().getLevel() == null) return true;
        return this.getConduitBundleAsBlockEntity().getLevel().getGameTime() >= enderio_conduit_opt$destSleep.getLong(destPos);
    }

    @Override
    public void clearSleepCache() {
        // Only destination maps are cleared. Per-side penalties are reset separately through
        // resetPenalty.
        enderio_conduit_opt$destSleep.clear();
        enderio_conduit_opt$destPenalty.clear();
    }

    @Override
    public int getLastSlot(Direction side) {
        return this.enderio_conduit_opt$lastSlot[side.ordinal()];
    }

    @Override
    public void setLastSlot(Direction side, int slot) {
        this.enderio_conduit_opt$lastSlot[side.ordinal()] = slot;
    }


    @Override
    public int getCustomFreq(Direction dir) {
        // The frequency is resolved in order. It is 20 with no holder or no API data, and
        // otherwise the API default for the holder. The bundle's stored value replaces that
        // default only when the type allows custom frequency and the stored value is above 0. For
        // example, default 10 with stored 40 gives 40, and stored -1 gives 10.
        int freq = 20; // Default fallback

        Holder<Conduit<?, ?>> holder = this.conduit();
        if (holder != null) {
            Conduit<?, ?> conduit = holder.value();
            EIOOptimizerAPI.ConduitExtData extData = EIOOptimizerAPI.getData(conduit.type());

            if (extData != null) {
                // Default frequency provided by the API
                freq = extData.defaultFreq().apply(holder);

                // If the Conduit allows the user to change the frequency
                if (extData.isCustomFreqEnabled().get()) {
                    // Get the frequency data from the BlockEntity.
                    BlockEntity be = this.getConduitBundleAsBlockEntity();
                    if (be instanceof IOptimizedNode optBundle) {
                        int custom = optBundle.getCustomFreq(dir);
                        // If it was manually modified in the GUI, use the custom frequency.
                        if (custom > 0) {
                            freq = custom;
                        }
                    }
                }
            }
        }
        return freq;
    }

    @Override
    public boolean isMathSplit(Direction dir) {
        BlockEntity be = this.getConduitBundleAsBlockEntity();
        // Without a bundle block entity, split is off.
        if (be instanceof IOptimizedNode optBundle) return optBundle.isMathSplit(dir);
        return false;
    }

    @Override
    public boolean isSleepDisabled(Direction dir) {
        BlockEntity be = this.getConduitBundleAsBlockEntity();
        if (be instanceof IOptimizedNode optBundle) return optBundle.isSleepDisabled(dir);
        return false;
    }

    @Override
    public void setSleepDisabled(Direction dir, boolean disabled) {
        BlockEntity be = this.getConduitBundleAsBlockEntity();
        // Writes through to the bundle. Without a bundle, the call does nothing.
        if (be instanceof IOptimizedNode optBundle) optBundle.setSleepDisabled(dir, disabled);
    }

    /**
     * Gets the parent BlockEntity for data transfer.
     */
    @Override
    public BlockEntity getConduitBundleAsBlockEntity() {
        // Null when the attachment is not a BlockEntity. Callers in this class check for null or
        // use instanceof before using the result.
        return this.conduitBundle instanceof BlockEntity ? (BlockEntity) this.conduitBundle : null;
    }

}
