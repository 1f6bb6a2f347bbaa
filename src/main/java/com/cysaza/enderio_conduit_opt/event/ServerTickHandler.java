/*
 * Advances the shared tick counter after every server tick and drops any per-tick extraction state
 * still left over.
 */
package com.cysaza.enderio_conduit_opt.event;

import com.cysaza.enderio_conduit_opt.conduit.ConduitBackoffManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "enderio_conduit_opt")
public class ServerTickHandler {

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ConduitBackoffManager.absoluteServerTick++;
        ConduitBackoffManager.clearState();
    }
}
