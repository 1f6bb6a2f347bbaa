// Stand-in for Minecraft's AbstractContainerScreen: a centred container screen and the slot under the mouse.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    private Slot hoveredSlot;

    public AbstractContainerScreen(T menu) { this.menu = menu; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() { return menu; }

    public int getGuiLeft() { return leftPos; }

    public int getGuiTop() { return topPos; }

    public Slot getSlotUnderMouse() { return hoveredSlot; }

    /** Slots are 16 pixels square at their position inside the image. */
    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // Found on each mouse move here; the game finds it while rendering and skips inactive
        // slots.
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            double dx = mouseX - leftPos - slot.x, dy = mouseY - topPos - slot.y;
            if (dx >= 0 && dy >= 0 && dx < 16 && dy < 16) hoveredSlot = slot;
        }
    }
}
