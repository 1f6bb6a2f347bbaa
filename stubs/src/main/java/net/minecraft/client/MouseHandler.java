// Stand-in for Minecraft's MouseHandler: the cursor and buttons, sent to the open screen (through ScreenEvent) or the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;

    MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void onMove(double x, double y) {
        this.x = x;
        this.y = y;
        if (minecraft.screen != null) minecraft.screen.mouseMoved(x, y);
    }

    public void onPress(int button, int action, int modifiers) {
        // Releases are dropped; the game passes them to mouseReleased.
        if (action != InputConstants.PRESS) return;
        Screen screen = minecraft.screen;
        if (screen == null) {
            KeyMapping.click(InputConstants.Type.MOUSE.getOrCreate(button));
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, button)).isCanceled()) {
            screen.mouseClicked(x, y, button);
        }
    }
}
