/*
 * Replaces destroyAllConnections on the conduit block entity. Every type in the bundle is removed
 * with drops enabled, the shape is refreshed once afterwards, and the original body is cancelled.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.block.ConduitBlockEntity;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ConduitBlockEntity.class, remap = false)
public abstract class MixinConduitEntityDropFix {

    @Shadow public abstract boolean removeType(ConduitType<?> type, boolean drops);

    @Inject(method = "destroyAllConnections", at = @At("HEAD"), cancellable = true)
    private void fixDestroyDrops(CallbackInfo ci) {
        ConduitBlockEntity self = (ConduitBlockEntity) (Object) this;
        // Copy the list to avoid concurrent modification exceptions while removing types
        List<ConduitType<?>> typesToRemove = List.copyOf(self.getBundle().getTypes());
        
        for (ConduitType<?> type : typesToRemove) {
            // removeType is called with drops set to true, once for each type in the snapshot.
            this.removeType(type, true);
        }
        
        // This runs once after the loop rather than after each removal, so the shape reflects the
        // emptied bundle.
        self.updateShape();
        ci.cancel();
    }
}
