/*
 * Client-side shortcut that sends a toggle packet, built with no arguments, to the server. The key
 * mapping is registered at startup. Presses then reach the server along two paths. The client tick
 * drains queued presses while no screen is open. The screen key and mouse handlers fire when the
 * cursor is over a slot holding an item with the conduit data component, and they cancel the event
 * after sending.
 */
package com.cysaza.enderio_conduit_opt.event;

import com.enderio.enderio.api.EnderIODataComponents;
import com.mojang.blaze3d.platform.InputConstants;
import com.cysaza.enderio_conduit_opt.network.ServerboundToggleAutoInsertPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Dist.CLIENT limits these handlers to the physical client, where KeyMapping and screen classes
 * exist.
 */
@EventBusSubscriber(modid = "enderio_conduit_opt", value = Dist.CLIENT)
public class ClientKeybindHandler {
    /**
     * 一键切换自动导管插入功能的快捷键。
     * 默认配置为 Shift + C，在未打开界面时生效，
     * 或在容器界面中鼠标指向导管物品时生效。
     */
    public static final KeyMapping TOGGLE_AUTO_INSERT = new KeyMapping(
            "key.enderio_conduit_opt.toggle_auto_insert", // 快捷键的国际化翻译键
            KeyConflictContext.UNIVERSAL,                 // 默认全局有效的冲突上下文
            KeyModifier.SHIFT,                            // 绑定修饰符：Shift
            InputConstants.Type.KEYSYM,                   // 输入类型为键盘按键
            InputConstants.KEY_C,                         // 主键为 C
            "key.categories.enderio_conduit_opt"          // 在客户端控制设置中所属的分类名
    );

    /**
     * 在注册按键映射事件中将其注册到 Minecraft 客户端中。
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Without this registration the mapping never appears in the controls menu and never
        // receives presses.
        event.register(TOGGLE_AUTO_INSERT);
    }

    /**
     * 每 Tick 结束时处理快捷键的按键队列。
     * 若当前未显示任何 GUI，且玩家按下了切换快捷键，则发包请求服务端更新。
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // 持续从 KeyMapping 处消耗按键队列
        while (TOGGLE_AUTO_INSERT.consumeClick()) {
            // 若当前打开了任何界面，快捷键不生效
            if (Minecraft.getInstance().screen == null) {
                // Each queued press yields one packet, so two presses in one tick send two
                // toggles. Presses drained while a screen is open are dropped, not kept for later.
                PacketDistributor.sendToServer(new ServerboundToggleAutoInsertPacket());
            }
        }
    }

    /**
     * 在容器界面中拦截键盘按下事件。
     * 若按键匹配快捷键且鼠标指向装有导管物品的槽位，则发包通知服务端并取消该按键事件。
     */
    @SubscribeEvent
    public static void onScreenKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        // The key is rebuilt from key code and scan code so it can be compared with the binding;
        // isActiveAndMatches also checks the bound modifier and the conflict context.
        InputConstants.Key key = InputConstants.getKey(event.getKeyCode(), event.getScanCode());
        if (TOGGLE_AUTO_INSERT.isActiveAndMatches(key)) {
            if (event.getScreen() instanceof AbstractContainerScreen<?> screen) {
                Slot hoveredSlot = screen.getSlotUnderMouse();
                // A missing hovered slot, an empty slot or a non-conduit item leaves the event
                // untouched, so the key works as usual in the screen.
                if (hoveredSlot != null && hoveredSlot.hasItem() && hoveredSlot.getItem().has(EnderIODataComponents.CONDUIT)) {
                    PacketDistributor.sendToServer(new ServerboundToggleAutoInsertPacket());
                    // Cancelling stops the screen from also acting on the same press.
                    event.setCanceled(true);
                }
            }
        }
    }

    /**
     * 在容器界面中拦截鼠标按下事件，
     * 逻辑与键盘处理一致，用于快捷键绑定到鼠标按键的情况。
     */
    @SubscribeEvent
    public static void onScreenMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // The button becomes a MOUSE-type key, so a shortcut rebound to a mouse button is matched
        // the same way.
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(event.getButton());
        if (TOGGLE_AUTO_INSERT.isActiveAndMatches(key)) {
            if (event.getScreen() instanceof AbstractContainerScreen<?> screen) {
                Slot hoveredSlot = screen.getSlotUnderMouse();
                if (hoveredSlot != null && hoveredSlot.hasItem() && hoveredSlot.getItem().has(EnderIODataComponents.CONDUIT)) {
                    PacketDistributor.sendToServer(new ServerboundToggleAutoInsertPacket());
                    event.setCanceled(true);
                }
            }
        }
    }
}
