// Stand-in for Minecraft's KeyboardHandler: key presses go to the open screen (through ScreenEvent) or to the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void keyPress(int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != InputConstants.RELEASE);
        // Repeats and releases stop here; the game also passes held-key repeats to the open
        // screen.
        if (action != InputConstants.PRESS) return;
        Screen screen = minecraft.screen;
        if (screen == null) {
            KeyMapping.click(InputConstants.getKey(key, scanCode));
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode)).isCanceled()) {
            screen.keyPressed(key, scanCode, modifiers);
        }
    }

    public void charTyped(char c, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped(c, modifiers);
    }
}
