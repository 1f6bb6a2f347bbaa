/*
 * Adjusts connection configs inside the bundle's connection container. A new container's initial
 * config goes through ConduitConfigHelper.forceInsert only while AutoInsertContext asks for it.
 * Every reconnection in setConnectionStatus goes through forceInsert whatever the context holds.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.cysaza.enderio_conduit_opt.conduit.AutoInsertContext;
import com.cysaza.enderio_conduit_opt.conduit.ConduitConfigHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Mixin for the {@code ConnectionContainer} to enforce auto-insertion.
 */
@Mixin(targets = "com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity$ConnectionContainer", remap = false)
public class ConnectionContainerMixin {

    /**
     * Precisely intercepts the created ConnectionConfig based on its bytecode semantics.
     */
    @ModifyVariable(
            method = "<init>(Lcom/enderio/enderio/content/conduits/bundle/ConduitBundleBlockEntity;Lnet/minecraft/core/Holder;)V",
            at = @At("STORE"), ordinal = 0
    )
    private ConnectionConfig opt$modifyDefaultConfig(ConnectionConfig originalConfig) {
        // The context is set around addConduit by the bundle mixin. Outside such a placement, the
        // config stays as the constructor built it.
        if (!AutoInsertContext.shouldForceInsert()) {
            return originalConfig;
        }
        return ConduitConfigHelper.forceInsert(originalConfig);
    }

    /**
     * Precisely intercepts the reconnection logic to enforce auto-insertion when a cable is re-placed.
     */
    @Redirect(
            method = "setConnectionStatus",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/enderio/enderio/api/conduits/connection/config/ConnectionConfig;reconnected()Lcom/enderio/enderio/api/conduits/connection/config/ConnectionConfig;"
            )
    )
    private ConnectionConfig opt$redirectReconnected(ConnectionConfig instance) {
        // Unlike the constructor path, there is no context check here. The reconnected config
        // always passes through forceInsert.
        return ConduitConfigHelper.forceInsert(instance.reconnected());
    }
}
