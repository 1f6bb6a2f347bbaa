package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.content.conduits.network.ConduitNetworkImpl;
import com.cysaza.enderio_conduit_opt.api.EIOOptimizerAPI;

import net.minecraft.core.Holder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Trick the server to tick ALL conduits every game tick.
 * We override the sleep logic in ConduitNodeImplMixin instead.
 */
@Mixin(value = ConduitNetworkImpl.class, remap = false)
public class ConduitNetworkTrickMixin {

    /**
     * Reports a tick rate of 1 for conduits with custom frequencies, so the network ticks them
     * every game tick. The actual pacing comes from the per-side nextRunTime on each node.
     */
    @Redirect(method = "getTickableConduits",
            at = @At(value = "INVOKE", target = "Lcom/enderio/enderio/api/conduits/ConduitType;getTickRate(Lnet/minecraft/core/Holder;)I"))
    private int deceiveTickRate(ConduitType<?, ?> instance, Holder<?> conduitHolder) {
        // Unwrap the holder to get the actual Conduit instance
        @SuppressWarnings("unchecked")
        Conduit<?, ?> conduit = ((Holder<Conduit<?, ?>>)conduitHolder).value();
        ConduitType<?, ?> type = conduit.type();

        EIOOptimizerAPI.ConduitExtData extData = EIOOptimizerAPI.getData(type);

        // If the conduit implements the Freq API, force the tick rate to 1 (Every Tick).
        if (extData != null && extData.isCustomFreqEnabled().get()) {
            return 1;
        }

        // Otherwise, return the original tick rate
        return instance.getTickRate(conduitHolder);
    }
}
