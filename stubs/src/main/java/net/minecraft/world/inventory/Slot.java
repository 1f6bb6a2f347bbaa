// Stand-in for Minecraft's Slot: a stack shown at a position in a container screen.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private ItemStack item;
    public final int x;
    public final int y;

    public Slot(ItemStack item, int x, int y) {
        this.item = item;
        this.x = x;
        this.y = y;
    }

    public boolean hasItem() { return !item.isEmpty(); }

    public ItemStack getItem() { return item; }

    public void set(ItemStack item) { this.item = item; }
}
