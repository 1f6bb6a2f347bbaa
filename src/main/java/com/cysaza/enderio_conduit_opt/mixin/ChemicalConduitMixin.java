/*
 * Replaces the tooltip of a chemical conduit with its own lines. It shows the per-transfer amount,
 * a per-second figure derived from the conduit type's tick rate, and the tick rate itself while
 * Shift is held. @Pseudo lets the mixin load even when the target class is absent. Cancelling at
 * HEAD means none of the target method's own tooltip lines are added.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.conduits.Conduit;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduit", remap = false)
public abstract class ChemicalConduitMixin {
    
    @Shadow
    public abstract long transferRatePerTick();

    @Inject(method = "addToTooltip", at = @At("HEAD"), cancellable = true)
    private void onAddToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag, CallbackInfo ci) {
        Conduit self = (Conduit) (Object) this;
        // The tick rate comes from the conduit's type, given the conduit itself, so it matches the
        // rate the ticker reads for the same conduit.
        int realTickRate = self.type().getTickRate(self);
        
        long singleTransfer = transferRatePerTick();
        // The per-second figure scales by 20 / tickRate: 1000 per transfer at tick rate 5 gives
        // 1000 × 4 = 4000. Both numbers are formatted with grouping separators, for example 4,000.
        long secondTransfer = (long) Math.floor(singleTransfer * (20.0 / realTickRate));
        
        tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.fluid_single", String.format("%,d", singleTransfer))
                .withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.fluid_second", String.format("%,d", secondTransfer))
                .withStyle(ChatFormatting.AQUA));

        if (tooltipFlag.hasShiftDown()) {
            tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.graph_tick_rate", realTickRate)
                    .withStyle(ChatFormatting.AQUA));
        }

        // Cancelling stops the method here, so only the lines above appear.
        ci.cancel();
    }
}
