/*
 * Adds per-side settings to the conduit bundle block entity: a custom frequency, a split flag and
 * a sleep-off flag for each of the six directions, each indexed by Direction ordinal. The values
 * go into save NBT and the client update tag under the same keys, so server and client share them.
 * On server load, old attachment maps are folded into the arrays once. Conduit nodes read these
 * settings through IOptimizedNode. Topology changes reset node penalties, and addConduit carries
 * the placing player's auto-insert mode in AutoInsertContext while it runs.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.bundle.AddConduitResult;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.network.ConduitNodeImpl;
import com.cysaza.enderio_conduit_opt.attachment.ConduitAttachments;
import com.cysaza.enderio_conduit_opt.conduit.AutoInsertContext;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;
import com.cysaza.enderio_conduit_opt.config.OptConfig;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The bridge with the base game BlockEntity.
 */
@Mixin(value = ConduitBundleBlockEntity.class, remap = false)
public abstract class ConduitBundleBlockEntityMixin implements IOptimizedNode {

    @Shadow
    public abstract List<Holder<Conduit<?, ?>>> getConduits();

    @Shadow
    public abstract ConduitNodeImpl getConduitNode(Holder<Conduit<?, ?>> conduit);

    /**
     * One frequency per side. -1 means no custom value, and setCustomFreq clamps stored values to
     * the range -1..200.
     */
    @Unique
    private final int[] opt$customFreqs = new int[6];

    /**
     * Per-side split flag, false by default, which nodes read through isMathSplit.
     */
    @Unique
    private final boolean[] opt$mathSplits = new boolean[6];

    /**
     * True = Sleep Disabled (Always Active)
     */
    @Unique
    private final boolean[] opt$sleepOff = new boolean[6];

    /**
     * At the constructor tail every frequency is set to -1, so a fresh bundle has no custom
     * frequency until loaded NBT or the setter overwrites it.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        Arrays.fill(opt$customFreqs, -1);
    }

    /**
     * Migrates legacy attachment data into the per-side arrays on the server.
     */
    @Inject(method = "onLoad", at = @At("TAIL"))
    private void onBlockEntityLoad(CallbackInfo ci) {
        ConduitBundleBlockEntity self = (ConduitBundleBlockEntity) (Object) this;
        // Migration runs only when there is no level or the level is the server. Clients receive
        // the values through the update tag instead.
        if (self.getLevel() != null && self.getLevel().isClientSide()) return;

        // One-time migration of the old attachment data
        boolean needSave = false;

        // Old frequencies fill only sides still at -1, so a value already read from EIOOpt_Freqs
        // wins. The attachment is then replaced with an empty map, so later loads skip this block.
        if (self.hasData(ConduitAttachments.CONDUIT_FREQ)) {
            Map<Direction, Integer> oldFreqs = self.getData(ConduitAttachments.CONDUIT_FREQ);
            if (oldFreqs != null && !oldFreqs.isEmpty()) {
                for (Map.Entry<Direction, Integer> entry : oldFreqs.entrySet()) {
                    if (opt$customFreqs[entry.getKey().ordinal()] == -1) {
                        opt$customFreqs[entry.getKey().ordinal()] = entry.getValue();
                    }
                }
                self.setData(ConduitAttachments.CONDUIT_FREQ, new EnumMap<>(Direction.class));
                needSave = true;
            }
        }

        // Unlike frequencies, old split flags overwrite the array without checking what is already
        // there.
        if (self.hasData(ConduitAttachments.CONDUIT_MATH_SPLIT)) {
            Map<Direction, Boolean> oldSplits = self.getData(ConduitAttachments.CONDUIT_MATH_SPLIT);
            if (oldSplits != null && !oldSplits.isEmpty()) {
                for (Map.Entry<Direction, Boolean> entry : oldSplits.entrySet()) {
                    opt$mathSplits[entry.getKey().ordinal()] = entry.getValue();
                }
                self.setData(ConduitAttachments.CONDUIT_MATH_SPLIT, new EnumMap<>(Direction.class));
                needSave = true;
            }
        }

        // Marking the entity changed makes the migrated values save. sendBlockUpdated with flags 3
        // pushes a fresh update tag to clients.
        if (needSave) {
            self.setChanged();
            self.getLevel().sendBlockUpdated(self.getBlockPos(), self.getBlockState(), self.getBlockState(), 3);
        }
    }

    // --- NBT and Packet Interception ---

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void onSaveAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        writeOptData(tag);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void onLoadAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        readOptData(tag);
    }

    /**
     * At RETURN, the tag the base method built is extended in place, so clients receive the
     * per-side settings. A null tag is skipped.
     */
    @Inject(method = "getUpdateTag", at = @At("RETURN"))
    private void onGetUpdateTag(HolderLookup.Provider registries, CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag != null) {
            writeOptData(tag);
        }
    }

    /**
     * On the client, the same keys are read back, so screens see the server's values.
     */
    @Inject(method = "handleUpdateTag", at = @At("TAIL"))
    private void onHandleUpdateTag(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        readOptData(tag);
    }

    @Unique
    private void writeOptData(CompoundTag tag) {
        // Booleans are stored as one byte per side, 1 or 0, because CompoundTag has no boolean
        // array.
        tag.putIntArray("EIOOpt_Freqs", opt$customFreqs);

        byte[] splits = new byte[6];
        for (int i = 0; i < 6; i++) splits[i] = opt$mathSplits[i] ? (byte) 1 : (byte) 0;
        tag.putByteArray("EIOOpt_Splits", splits);

        // Save the SleepOff NBT
        byte[] sleepOffs = new byte[6];
        for (int i = 0; i < 6; i++) sleepOffs[i] = opt$sleepOff[i] ? (byte) 1 : (byte) 0;
        tag.putByteArray("EIOOpt_SleepOff", sleepOffs);
    }

    @Unique
    private void readOptData(CompoundTag tag) {
        // A missing key leaves the current values. A short array updates only its first entries,
        // and a long one is cut to 6. For example, a 4-entry frequency array sets DOWN, UP, NORTH
        // and SOUTH and keeps WEST and EAST.
        if (tag.contains("EIOOpt_Freqs")) {
            int[] loaded = tag.getIntArray("EIOOpt_Freqs");
            if (loaded.length > 0) System.arraycopy(loaded, 0, opt$customFreqs, 0, Math.min(loaded.length, 6));
        }

        if (tag.contains("EIOOpt_Splits")) {
            byte[] loaded = tag.getByteArray("EIOOpt_Splits");
            int n = Math.min(loaded.length, 6);
            // Any positive byte reads as true.
            for (int i = 0; i < n; i++) opt$mathSplits[i] = loaded[i] > 0;
        }

        // Load the SleepOff NBT
        if (tag.contains("EIOOpt_SleepOff")) {
            byte[] loaded = tag.getByteArray("EIOOpt_SleepOff");
            int n = Math.min(loaded.length, 6);
            for (int i = 0; i < n; i++) opt$sleepOff[i] = loaded[i] > 0;
        }
    }

    /**
     * <b>Penalty Reset Hook:</b>
     * Pipeline topology changed, immediately reset all conduit penalties and sleep cache to prevent out-of-sync cache.
     */
    @Inject(method = "updateConnections", at = @At("HEAD"))
    private void onUpdateConnections(Level level, BlockPos pos, BlockPos fromPos, boolean isNeighborChanged, CallbackInfo ci) {
        // Iterate through each conduit's Node and reset the penalty
        for (Holder<Conduit<?, ?>> conduit : getConduits()) {
            // Runs at HEAD, before the base method recomputes connections. Every node that
            // implements IOptimizedNode has penalty and run time cleared on all six sides and its
            // per-destination maps emptied, so each side is tried again at once.
            ConduitNodeImpl node = getConduitNode(conduit);
            if (node instanceof IOptimizedNode optNode) {
                // Reset node cooldown on every side
                for (Direction dir : Direction.values()) {
                    optNode.resetPenalty(dir);
                }
                optNode.clearSleepCache();
            }
        }
    }

    /// Passes the placing player's auto-insert mode to the connection setup
    @Inject(method = "addConduit", at = @At("HEAD"))
    private void onAddConduitHead(Holder<Conduit<?, ?>> conduit, Direction primaryConnectionSide, Player player, CallbackInfoReturnable<AddConduitResult> cir) {
        // With no player, nothing is set in the context.
        if (player != null) {
            boolean mode = player.getData(ConduitAttachments.AUTO_INSERT_MODE);
            AutoInsertContext.set(mode);
        }
    }

    /**
     * Cleared when addConduit returns, so one placement's mode does not reach later connection
     * setup.
     */
    @Inject(method = "addConduit", at = @At("RETURN"))
    private void onAddConduitReturn(Holder<Conduit<?, ?>> conduit, Direction primaryConnectionSide, Player player, CallbackInfoReturnable<AddConduitResult> cir) {
        AutoInsertContext.clear();
    }
    // -------------------------

    // --- Implement IOptimizedNode interface ---

    @Override
    public int getCustomFreq(Direction dir) {
        return opt$customFreqs[dir.ordinal()];
    }

    @Override
    public void setCustomFreq(Direction dir, int freq) {
        // Clamping example: 500 is stored as 200 and -5 as -1. 0 passes through, and the node
        // treats any value not above 0 as "use the default".
        if (freq < -1) freq = -1;
        if (freq > 200) freq = 200;
        opt$customFreqs[dir.ordinal()] = freq;
    }

    @Override
    public boolean isMathSplit(Direction dir) {
        return opt$mathSplits[dir.ordinal()];
    }

    @Override
    public void setMathSplit(Direction dir, boolean mathSplit) {
        opt$mathSplits[dir.ordinal()] = mathSplit;
    }

    /**
     * With the config toggle off, every side reports sleep enabled. setSleepDisabled still stores
     * its flag, and that flag is saved.
     */
    @Override
    public boolean isSleepDisabled(Direction dir) {
        // If the toggle is off in the config, force it to always return false
        if (!OptConfig.smartSleepToggleEnabled) return false;

        return opt$sleepOff[dir.ordinal()];
    }

    @Override
    public void setSleepDisabled(Direction dir, boolean disabled) {
        opt$sleepOff[dir.ordinal()] = disabled;
    }

    // --- The BlockEntity doesn't care about these ---

    @Override
    public long getNextRunTime(Direction dir) {
        // Timing and penalty state live in each conduit node, not in the bundle. So these members
        // return neutral values here: run time 0, penalty 0, slot 0, and destinations always
        // awake.
        return 0;
    }

    @Override
    public void resetPenalty(Direction dir) {
        // Dummy Method
    }

    @Override
    public void markSuccessful(Direction dir) {
        // Dummy Method
    }

    @Override
    public void addPenalty(Direction dir) {
        // Dummy Method
    }

    @Override
    public int getPenalty(Direction dir) {
        return 0;
    }

    @Override
    public void setPenalty(Direction dir, int penalty) {
        // Dummy Method
    }

    @Override
    public void setNextRunTime(Direction dir, long time) {
        // Dummy Method
    }

    @Override
    public void markDestPenalty(BlockPos destPos) {
        // Dummy Method
    }

    @Override
    public void markDestSuccess(BlockPos destPos) {
        // Dummy Method
    }

    @Override
    public boolean isDestAwake(BlockPos destPos) {
        return true;
    }

    @Override
    public void clearSleepCache() {
        // Dummy Method
    }

    @Override
    public int getLastSlot(Direction side) {
        return 0;
    }

    @Override
    public void setLastSlot(Direction side, int slot) {
        // Dummy Method
    }

}
