/*
 * Adds two tooltip lines to conduit items other than energy and redstone conduits: the current
 * client-side auto-insert state and a hint naming the toggle key. The state comes from
 * ECOKeyBindings.clientAutoInsertEnabled, which the key handlers flip locally, so the tooltip
 * shows the client's mirror of the flag.
 */
package com.cysaza.enderio_conduit_opt.client;

import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.ConduitBlockItem;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "enderio_conduit_opt")
public class ClientTooltipHandler {

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onTooltip(ItemTooltipEvent event) {
        // Returns early for any item that is not a ConduitBlockItem, so other tooltips are left
        // untouched.
        if (!(event.getItemStack().m_41720_() instanceof ConduitBlockItem conduitItem)) return;

        ConduitType<?> type = conduitItem.getType();
        ResourceLocation key = ConduitType.getKey(type);

        if (key != null) {
            String path = key.m_135815_();
            // This is a substring match on the registry path, so any conduit type whose path
            // contains "energy" or "redstone" is excluded.
            if (path.contains("energy") || path.contains("redstone")) {
                return;
            }
        }

        String stateKey = ECOKeyBindings.clientAutoInsertEnabled ?
                "tooltip.enderio_conduit_opt.auto_insert_on" :
                "tooltip.enderio_conduit_opt.auto_insert_off";

        event.getToolTip().add(Component.m_237115_(stateKey));

        Component keyName = ECOKeyBindings.TOGGLE_AUTO_INSERT.m_90863_();
        // The hint's translation receives the key's display component as its argument, so it
        // follows a rebound key.
        event.getToolTip().add(Component.m_237110_("tooltip.enderio_conduit_opt.auto_insert_hint", keyName));
    }
}
