// Stand-in for NeoForge's ItemStackHandler: a fixed number of slots holding up to a full stack each.
package net.neoforged.neoforge.items;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * Has no onContentsChanged, isItemValid or getSlotLimit hooks, unlike NeoForge's, so subclasses
 * cannot react to changes or limit what a slot takes.
 */
public class ItemStackHandler implements IItemHandler {
    private final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }

    @Override
    public int getSlots() { return stacks.length; }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack existing = stacks[slot];
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) return stack;
        int accepted = Math.min(stack.getMaxStackSize() - existing.getCount(), stack.getCount());
        if (accepted <= 0) return stack;
        if (!simulate) stacks[slot] = stack.copyWithCount(existing.getCount() + accepted);
        return accepted == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - accepted);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        int taken = Math.min(amount, Math.min(existing.getCount(), existing.getMaxStackSize()));
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) stacks[slot] = existing.getCount() == taken ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - taken);
        return existing.copyWithCount(taken);
    }
}
