// Stand-in for NeoForge's ItemHandlerHelper: inserts a stack across a handler's slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    /** Tries each slot in order; returns what is left over. */
    public static ItemStack insertItem(IItemHandler destination, ItemStack stack, boolean simulate) {
        for (int slot = 0; slot < destination.getSlots() && !stack.isEmpty(); slot++) {
            stack = destination.insertItem(slot, stack, simulate);
        }
        return stack;
    }
}
