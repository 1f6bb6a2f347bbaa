/*
 * Overrides the conduit block's clone item stack. The conduit type under the cursor gives its
 * item; failing that, the first type in the bundle does; failing both, the result is
 * ItemStack.f_41583_. Setting a return value in this cancellable HEAD injection skips the original
 * method, so the original runs only when the block entity at pos is not a ConduitBlockEntity.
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

@Mixin(value = ConduitBlock.class, remap = false)
public abstract class MixinBlockCloneItemFix {

    @Inject(method = "getCloneItemStack", at = @At("HEAD"), cancellable = true, remap = false)
    private void fixCrossModCloneItem(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player, CallbackInfoReturnable<ItemStack> cir) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ConduitBlockEntity conduit) {
            // A null result means no single conduit in the shape matched the hit, which leads to
            // the bundle fallback below.
            ConduitType<?> type = conduit.getShape().getConduit(pos, target);
            if (type != null) {
                cir.setReturnValue(type.getConduitItem().m_7968_());
                // The early return keeps the fallback from replacing the stack already set for the
                // hit type.
                return;
            }

            // no specific conduit under the cursor: fall back to the first type in the bundle
            List<ConduitType<?>> containedTypes = conduit.getBundle().getTypes();
            if (!containedTypes.isEmpty()) {
                cir.setReturnValue(containedTypes.get(0).getConduitItem().m_7968_());
            } else {
                // This branch is reached only for a conduit block entity whose bundle holds no
                // types. A value is still set, so the original method is skipped.
                cir.setReturnValue(ItemStack.f_41583_);
            }
        }
    }

}
