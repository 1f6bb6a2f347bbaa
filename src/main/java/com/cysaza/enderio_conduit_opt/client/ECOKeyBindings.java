/*
 * Registers a Shift+C key mapping on the mod bus. The nested ForgeEvents class, on the Forge bus,
 * toggles auto-insert in two cases: when the key is pressed in the world while either hand holds a
 * conduit other than an energy or redstone conduit, or when it is pressed in a container screen
 * while hovering over a slot that holds one. Each toggle sends C2SToggleAutoInsert to the server,
 * flips the local clientAutoInsertEnabled mirror that tooltips read, and shows the new state to
 * the player.
 */
package com.cysaza.enderio_conduit_opt.client;

import com.enderio.api.conduit.ConduitData;
import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.ConduitBlockItem;
import com.mojang.blaze3d.platform.InputConstants;
import com.cysaza.enderio_conduit_opt.EnderConduitOptMod;
import com.cysaza.enderio_conduit_opt.network.ECOProtocol;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "enderio_conduit_opt", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ECOKeyBindings {

    /**
     * UNIVERSAL conflict context lets the same mapping be checked both in the world and inside
     * screens; the default binding is C with the Shift modifier.
     */
    public static final KeyMapping TOGGLE_AUTO_INSERT = new KeyMapping(
            "key.enderio_conduit_opt.toggle_auto_insert",
            KeyConflictContext.UNIVERSAL,
            KeyModifier.SHIFT,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            "key.categories.enderio_conduit_opt"
    );

    /**
     * Client-side mirror of the preference. It starts true, like AutoInsertPref's default, and
     * toggleMode flips it locally without waiting for a reply.
     */
    public static boolean clientAutoInsertEnabled = true;

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_AUTO_INSERT);
    }

    /**
     * Input and screen events are fired on the Forge bus, while key registration is a mod bus
     * event, hence the separate nested subscriber.
     */
    @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "enderio_conduit_opt", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        // 独立方法：切换模式
        private static void toggleMode() {
            // The packet only asks the server to toggle and carries no value, so the local flip
            // below stays in step only if both sides start from the same state.
            EnderConduitOptMod.CHANNEL.sendToServer(new ECOProtocol.C2SToggleAutoInsert());
            clientAutoInsertEnabled = !clientAutoInsertEnabled;

            // The null check guards only the message; the packet and the local flip have already
            // happened.
            if (Minecraft.m_91087_().f_91074_ != null) {
                String key = clientAutoInsertEnabled ?
                        "message.enderio_conduit_opt.auto_insert_on" :
                        "message.enderio_conduit_opt.auto_insert_off";
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_(key), true);
            }
        }

        // 独立方法：验证管道
        private static boolean isValidConduit(ItemStack stack) {
            if (stack.m_41720_() instanceof ConduitBlockItem conduitItem) {
                ConduitType<? extends ConduitData<?>> type = conduitItem.getType();
                ResourceLocation key = ConduitType.getKey(type);

                if (key != null) {
                    String path = key.m_135815_();
                    // Returns true only for a conduit whose registry key exists and whose path
                    // contains neither "energy" nor "redstone"; a null key or a non-conduit item
                    // gives false.
                    return !path.contains("energy") && !path.contains("redstone");
                }
            }
            return false;
        }

        // 游戏内按键监听
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // The loop drains every queued press, and each one toggles, so two presses queued in
            // the same event leave the mode unchanged.
            while (TOGGLE_AUTO_INSERT.m_90859_()) {
                if (Minecraft.m_91087_().f_91074_ != null) {
                    // 手持管道检测
                    ItemStack main = Minecraft.m_91087_().f_91074_.m_21205_();
                    ItemStack off = Minecraft.m_91087_().f_91074_.m_21206_();

                    // 只要有一只手拿着非能量/红石管道，就响应按键
                    if (isValidConduit(main) || isValidConduit(off)) {
                        toggleMode();
                    }
                }
            }
        }

        // GUI 内按键监听
        @SubscribeEvent
        public static void onGuiKeyPressed(ScreenEvent.KeyPressed.Post event) {
            // Only container screens are handled, because the check needs the slot under the
            // mouse.
            if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;

            // The raw key code and scan code are turned into an input key and matched against the
            // mapping, which also checks the mapping is active.
            if (TOGGLE_AUTO_INSERT.isActiveAndMatches(InputConstants.m_84827_(event.getKeyCode(), event.getScanCode()))) {
                Slot hoveredSlot = screen.getSlotUnderMouse();

                // 如果鼠标下方有物品，检查它是否是我们需要的管道
                if (hoveredSlot != null && hoveredSlot.m_6657_()) {
                    if (isValidConduit(hoveredSlot.m_7993_())) {
                        toggleMode();
                        // The event is cancelled only when a toggle actually happened.
                        event.setCanceled(true); // 截胡事件
                    }
                }
            }
        }
    }
}
