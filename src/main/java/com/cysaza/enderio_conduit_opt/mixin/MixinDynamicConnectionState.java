/*
 * Rewrites the state that defaultConnection returns for every conduit type except energy and
 * redstone. Extraction is switched on unconditionally. Insertion follows the player's auto-insert
 * preference when PlayerContextManager holds a player, and keeps the original value when it does
 * not. Every other field is copied from the original state.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.connection.DynamicConnectionState;
import com.enderio.conduits.common.conduit.type.energy.EnergyConduitType;
import com.enderio.conduits.common.conduit.type.redstone.RedstoneConduitType;
import com.cysaza.enderio_conduit_opt.capability.ECOCapabilities;
import com.cysaza.enderio_conduit_opt.capability.IAutoInsertPref;
import com.cysaza.enderio_conduit_opt.conduit.PlayerContextManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Injects auto-insert and auto-extract logic based on player preferences.
 * Energy and Redstone conduits are excluded from modification.
 */
@Mixin(value = DynamicConnectionState.class, remap = false)
public class MixinDynamicConnectionState {

    @Inject(method = "defaultConnection", at = @At("RETURN"), cancellable = true)
    private static void opt$forceInsertAndExtract(Level level, BlockPos pos, Direction direction, ConduitType<?> type, CallbackInfoReturnable<DynamicConnectionState> cir) {
        // Energy and Redstone conduits keep their default connection
        if (type instanceof EnergyConduitType || type instanceof RedstoneConduitType) {
            // Returning without setting a value leaves the original result in place.
            return;
        }

        DynamicConnectionState original = cir.getReturnValue();
        boolean shouldInsert = original.isInsert();

        // With no player in the context, shouldInsert stays at the original insert flag.
        Player player = PlayerContextManager.CURRENT_PLAYER.get();
        if (player != null) {
            // A player without the capability counts as enabled. For example, a player who has
            // turned the preference off gets insert false and extract true.
            shouldInsert = player.getCapability(ECOCapabilities.AUTO_INSERT_PREF)
                    .map(IAutoInsertPref::isAutoInsertEnabled)
                    .orElse(true); // 默认开启
        }

        // The arguments follow the constructor's field order, with insert and extract each placed
        // just before their channel, so reordering them would swap settings.
        DynamicConnectionState modified = new DynamicConnectionState(
                shouldInsert,
                original.insertChannel(),
                true, // extraction is always enabled
                original.extractChannel(),
                original.control(),
                original.redstoneChannel(),
                original.filterInsert(),
                original.filterExtract(),
                original.upgradeExtract()
        );
        cir.setReturnValue(modified);
    }
}
