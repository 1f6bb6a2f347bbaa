// Stand-in for Minecraft's Screen: its widgets (with those added by ScreenEvent.Init), rendering, clicks and typing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(0, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(0, InputConstants.KEY_RSHIFT);
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, renderables::add));
    }

    protected void init() {}

    public List<AbstractWidget> renderables() { return renderables; }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) widget.render(graphics, mouseX, mouseY, partialTick);
    }

    public void mouseMoved(double mouseX, double mouseY) {}

    /** The topmost widget that takes the click gets the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Walks from the last widget back; the game's screens try children from first to last.
        for (int i = renderables.size() - 1; i >= 0; i--) {
            if (renderables.get(i).mouseClicked(mouseX, mouseY, button)) {
                focused = renderables.get(i);
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Only the focused widget hears keys; the game's screen also closes on Escape and moves
        // focus with Tab.
        return focused != null && focused.keyPressed(key, scanCode, modifiers);
    }

    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }
}
