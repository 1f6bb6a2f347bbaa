/*
 * Gives each item conduit side extra scheduling fields through IItemSidedFreqExt, exposed as plain
 * getters and setters, and hooks the sided data's NBT methods. Saving adds frequency, next run
 * time and penalty to the tag the original toNbt built. Loading restores only the frequency, so
 * the other fields start from their initial values after a reload.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.conduits.common.conduit.type.item.ItemConduitData;
import com.cysaza.enderio_conduit_opt.conduit.IItemSidedFreqExt;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ItemSidedData mixin
 * Adds per-side frequency, scheduling and penalty fields and persists them to NBT
 */

@Mixin(value = ItemConduitData.ItemSidedData.class, remap = false)
public class ItemSidedDataMixin implements IItemSidedFreqExt {

    /**
     * The default frequency of 20 is also used when a saved tag has no ECO_OptFreq entry, so older
     * tags load with the same value as new sides.
     */
    @Unique private int optFreq = 20;
    @Unique private long optNextRunTime = 0;
    @Unique private int optPenalty = 0;
    /**
     * onToNbt does not write this flag, so it does not survive a save and reload.
     */
    @Unique private boolean optSuccessful = false;

    @Override
    public int enderio_opt$getFreq() {
        return this.optFreq;
    }

    @Override
    public void enderio_opt$setFreq(int freq) {
        this.optFreq = freq;
    }

    @Override
    public long enderio_opt$getNextRunTime() {
        return this.optNextRunTime;
    }

    @Override
    public void enderio_opt$setNextRunTime(long time) {
        this.optNextRunTime = time;
    }

    @Override
    public int enderio_opt$getPenalty() {
        return this.optPenalty;
    }

    @Override
    public void enderio_opt$setPenalty(int penalty) {
        this.optPenalty = penalty;
    }

    @Override
    public boolean enderio_opt$isSuccessful() {
        return this.optSuccessful;
    }

    @Override
    public void enderio_opt$setSuccessful(boolean successful) {
        this.optSuccessful = successful;
    }

    // Inject into static fromNbt method to load freq from NBT
    @Inject(method = "fromNbt", at = @At("RETURN"), cancellable = true)
    private static void onFromNbt(CompoundTag nbt, CallbackInfoReturnable<ItemConduitData.ItemSidedData> cir) {
        // fromNbt is static, so the hook works on the returned object rather than on this.
        ItemConduitData.ItemSidedData data = cir.getReturnValue();
        // The pattern test also skips a null return, since instanceof is false for null.
        if (data instanceof IItemSidedFreqExt ext) {
            int freq = nbt.m_128441_("ECO_OptFreq") ? nbt.m_128451_("ECO_OptFreq") : 20;
            ext.enderio_opt$setFreq(freq);
        }
    }

    // Inject toNbt - save freq, next run time and penalty
    @Inject(method = "toNbt", at = @At("RETURN"))
    private void onToNbt(CallbackInfoReturnable<CompoundTag> cir) {
        // The keys are added to the tag the original method already filled, so the base sided data
        // is kept alongside them.
        CompoundTag nbt = cir.getReturnValue();
        nbt.m_128405_("ECO_OptFreq", this.optFreq);
        nbt.m_128356_("ECO_OptNextRun", this.optNextRunTime);
        nbt.m_128405_("ECO_OptPenalty", this.optPenalty);
    }
}
