/*
 * Replaces the item conduit's tooltip by injecting at the head of `addToTooltip` and cancelling
 * the original. It shows the amount moved per cycle and a per-second figure derived from the
 * network tick rate. Holding shift also shows that tick rate.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.content.conduits.type.item.ItemConduit;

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

@Mixin(value = ItemConduit.class, remap = false)
public abstract class ItemConduitMixin {

    @Shadow
    public abstract int transferRatePerCycle();

    @Shadow
    public abstract int networkTickRate();

    @Inject(method = "addToTooltip", at = @At("HEAD"), cancellable = true)
    private void onAddToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag, CallbackInfo ci) {
        long singleTransfer = this.transferRatePerCycle();
        // The per-second value is the per-cycle amount times the cycles per second (20 game ticks
        // divided by the network tick rate), floored. For example, 4 per cycle at a tick rate of
        // 10 gives 4 × 2 = 8.
        long secondTransfer = (long) Math.floor(singleTransfer * (20.0 / this.networkTickRate()));

        tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.item_single", String.format("%,d", singleTransfer)).withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.item_second", String.format("%,d", secondTransfer)).withStyle(ChatFormatting.AQUA));

        if (tooltipFlag.hasShiftDown()) {
            // The same `networkTickRate()` value used in the per-second figure, shown raw.
            tooltipAdder.accept(Component.translatable("tooltip.enderio_conduit_opt.graph_tick_rate", this.networkTickRate()).withStyle(ChatFormatting.AQUA));
        }

        // Cancelling prevents the original tooltip lines from being added after these.
        ci.cancel();
    }
}
