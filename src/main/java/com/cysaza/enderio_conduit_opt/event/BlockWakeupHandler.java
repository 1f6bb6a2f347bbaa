/*
 * Feeds ConduitBackoffManager from static NeoForge event handlers: each completed server tick
 * advances its shared absoluteServerTick counter, and neighbor notifications, block breaks and
 * entity placements pass the event's position to wakeUp.
 */
package com.cysaza.enderio_conduit_opt.event;

import com.cysaza.enderio_conduit_opt.conduit.ConduitBackoffManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 事件总线事件处理器
 * wakeUp 无条件调用
 */
@EventBusSubscriber(modid = "enderio_conduit_opt")
public class BlockWakeupHandler {

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Post fires after the tick's work, so the counter advances once per server tick.
        ConduitBackoffManager.absoluteServerTick++;
    }

    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        // The position is the block that changed and notified its neighbors.
        ConduitBackoffManager.wakeUp(event.getPos());
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        ConduitBackoffManager.wakeUp(event.getPos());
    }

    @SubscribeEvent
    public static void onEntityPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        ConduitBackoffManager.wakeUp(event.getPos());
    }

}
