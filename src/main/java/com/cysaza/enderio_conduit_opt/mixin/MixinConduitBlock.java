/*
 * Injects the same clone-item resolution into ConduitBlock as an if/else chain: the hit type
 * first, then the first bundled type, then ItemStack.f_41583_. Every branch sets a return value,
 * so the original getCloneItemStack is cancelled for each conduit block entity. Any other block
 * entity falls through to the original method.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.block.ConduitBlock;
import com.enderio.conduits.common.conduit.block.ConduitBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ConduitBlock.class,remap = false)
public abstract class MixinConduitBlock {

    @Inject(
            method = "getCloneItemStack",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void fixCrossModCloneItem(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player, CallbackInfoReturnable<ItemStack> cir) {
        // pos is used both to fetch the block entity and, below, to locate the hit within the
        // bundle shape.
        BlockEntity be = level.m_7702_(pos);

        // If there is no conduit block entity at pos, cir is left untouched and the original
        // method produces the result.
        if (be instanceof ConduitBlockEntity conduit) {
            // 1. Try to get the specific conduit type at the hit location
            ConduitType<?> type = conduit.getShape().getConduit(pos, target);

            if (type != null) {
                // Return the registered conduit item of the specific type hit
                cir.setReturnValue(type.getConduitItem().m_7968_());
            } else {
                // 2. Fallback: If shape check fails, get the first contained type from the bundle
                List<ConduitType<?>> containedTypes = conduit.getBundle().getTypes();
                if (!containedTypes.isEmpty()) {
                    // Index 0 is the first entry of the list getTypes returns, so the item chosen
                    // depends on that list's order.
                    cir.setReturnValue(containedTypes.get(0).getConduitItem().m_7968_());
                } else {
                    // 3. Last resort: return empty
                    cir.setReturnValue(ItemStack.f_41583_);
                }
            }
        }
    }
}
