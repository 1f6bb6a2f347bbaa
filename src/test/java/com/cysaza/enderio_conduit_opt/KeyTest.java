/*
 * Drives the auto-insert toggle through the client's keyboard and mouse handlers. The tests check
 * the server player's and the client player's attachment, the action-bar text, and whether the key
 * event on an open screen is cancelled. All tests share the one client instance, so each helper
 * leaves Shift released and the mouse-binding test restores the C key when it ends.
 */
package com.cysaza.enderio_conduit_opt;

import static com.mojang.blaze3d.platform.InputConstants.KEY_C;
import static com.mojang.blaze3d.platform.InputConstants.KEY_LSHIFT;
import static com.mojang.blaze3d.platform.InputConstants.PRESS;
import static com.mojang.blaze3d.platform.InputConstants.RELEASE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.init.EIOBlocks;
import com.cysaza.enderio_conduit_opt.attachment.ConduitAttachments;
import com.cysaza.enderio_conduit_opt.event.ClientKeybindHandler;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Holder;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

/** The auto-insert toggle, pressed as Shift + C or bound to a mouse button. */
class KeyTest {
    private static final Minecraft MC = Minecraft.getInstance();

    private static void shift(boolean down) {
        // Presses or releases Left Shift with no modifier bits.
        MC.keyboardHandler.keyPress(KEY_LSHIFT, 50, down ? PRESS : RELEASE, 0);
    }

    private static void pressC(boolean withShift) {
        if (withShift) shift(true);
        // The modifier mask 1 is GLFW's Shift bit, set only while Shift is held.
        MC.keyboardHandler.keyPress(KEY_C, 54, PRESS, withShift ? 1 : 0);
        MC.keyboardHandler.keyPress(KEY_C, 54, RELEASE, 0);
        // Released even when it was never pressed, so no later step sees it held.
        shift(false);
    }

    /** A container screen whose first slot holds a conduit stack and whose second holds stone; the mouse is over the first. */
    private static AbstractContainerScreen<AbstractContainerMenu> containerScreen() {
        AbstractContainerMenu menu = new AbstractContainerMenu();
        menu.slots.add(new Slot(EIOBlocks.CONDUIT_ITEM.stackOf(Holder.direct(new ItemConduit(4, 20)), 1), 8, 8));
        menu.slots.add(new Slot(new ItemStack(TestWorld.STONE, 1), 26, 8));
        AbstractContainerScreen<AbstractContainerMenu> screen = new AbstractContainerScreen<>(menu);
        MC.setScreen(screen);
        // 152 and 52 are added to (10, 10), a point inside the first slot at (8, 8) and left of
        // the second at (26, 8).
        MC.mouseHandler.onMove(152 + 10, 52 + 10);
        return screen;
    }

    private static boolean keyEventCancelled(Screen screen) {
        shift(true);
        try {
            // True when a handler cancelled the screen's key press for C with Shift held. The
            // finally block releases Shift even if the post throws.
            return NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, KEY_C, 54)).isCanceled();
        } finally {
            shift(false);
        }
    }

    @Test
    void shiftCInTheWorldTogglesAutoInsertWithAnActionBarMessage() throws IOException {
        TestWorld world = new TestWorld();
        MC.setScreen(null);
        pressC(true);
        MC.tick();
        // The player starts with auto insert on, so the first toggle turns it off on both the
        // server and the client.
        assertFalse(world.player.getData(ConduitAttachments.AUTO_INSERT_MODE));
        assertFalse(MC.player.getData(ConduitAttachments.AUTO_INSERT_MODE));
        assertEquals("Conduit auto insert: OFF", MC.getConnection().overlayMessage.getString());
        pressC(true);
        MC.tick();
        assertTrue(world.player.getData(ConduitAttachments.AUTO_INSERT_MODE));
        assertEquals("Conduit auto insert: ON", MC.getConnection().overlayMessage.getString());
    }

    @Test
    void toggleNeedsShiftNoOpenScreenOrAHoveredConduitStack() throws IOException {
        TestWorld world = new TestWorld();
        MC.setScreen(null);
        pressC(false);
        MC.tick();
        // Shift + C is pressed with no screen open, but the screen opens before the tick, so
        // nothing changes.
        pressC(true);
        MC.setScreen(containerScreen());
        MC.tick();
        assertTrue(world.player.getData(ConduitAttachments.AUTO_INSERT_MODE));

        AbstractContainerScreen<AbstractContainerMenu> screen = containerScreen();
        // Over the conduit stack the screen's key event is cancelled and the toggle happens at
        // once, without a tick.
        assertTrue(keyEventCancelled(screen));
        assertFalse(world.player.getData(ConduitAttachments.AUTO_INSERT_MODE));
        MC.mouseHandler.onMove(152 + 28, 52 + 10);
        // Over the stone stack the event passes through and nothing toggles.
        assertFalse(keyEventCancelled(screen));
        assertFalse(world.player.getData(ConduitAttachments.AUTO_INSERT_MODE));
    }

    @Test
    void aMouseBindingTogglesThroughTheMouseHandler() throws IOException {
        TestWorld world = new TestWorld();
        ClientKeybindHandler.TOGGLE_AUTO_INSERT.setKey(InputConstants.Type.MOUSE.getOrCreate(3));
        try {
            containerScreen();
            shift(true);
            // In a screen over the conduit stack, the bound button toggles at once.
            MC.mouseHandler.onPress(3, PRESS, 1);
            assertFalse(world.player.getData(ConduitAttachments.AUTO_INSERT_MODE));
            MC.setScreen(null);
            // With no screen open, the press only takes effect on the next client tick.
            MC.mouseHandler.onPress(3, PRESS, 1);
            shift(false);
            MC.tick();
            assertTrue(world.player.getData(ConduitAttachments.AUTO_INSERT_MODE));
        } finally {
            // Puts the default C binding back for the other tests.
            ClientKeybindHandler.TOGGLE_AUTO_INSERT.setKey(InputConstants.Type.KEYSYM.getOrCreate(KEY_C));
        }
    }
}
