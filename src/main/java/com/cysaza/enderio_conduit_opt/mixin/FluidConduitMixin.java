/*
 * Replaces the fluid conduit's tooltip with its own lines by injecting at the head of
 * `addToTooltip` and then cancelling it. It reads the transfer amount and the tick rate that the
 * conduit type reports, and derives a per-second figure from them. Holding shift adds a line with
 * the tick rate.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FluidConduit.class, remap = false)
public abstract class FluidConduitMixin {

    @Shadow
    public abstract int transferRatePerTick();

    @Inject(method = "addToTooltip", at = @At("HEAD"), cancellable = true)
    private void onAddToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag, CallbackInfo ci) {
        // The mixin class is not declared as a `Conduit`, so `this` goes through `Object` before
        // the cast; at runtime it is the `FluidConduit` instance.
        Conduit self = (Conduit) (Object) this;
        int realTickRate = self.type().getTickRate(self);

        long singleTransfer = this.transferRatePerTick();
        // There are 20 game ticks per second, and floating division keeps tick rates that do not
        // divide 20 exact until the final floor. For example, 100 with a tick rate of 3 gives 100
        // × 6.67 = 666.67, which floors to 666.
        long secondTransfer = (long) Math.floor(singleTransfer * (20.0 / realTickRate));

        // `%,d` groups digits with the default locale's separator, so 1000000 shows as 1,000,000
        // in English locales.
        tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.fluid_single", String.format("%,d", singleTransfer)).withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.fluid_second", String.format("%,d", secondTransfer)).withStyle(ChatFormatting.AQUA));

        if (tooltipFlag.hasShiftDown()) {
            tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.graph_tick_rate", realTickRate).withStyle(ChatFormatting.AQUA));
        }

        // Cancelling skips the original method body, so only the lines added above appear.
        ci.cancel();
    }
}
