// Stand-in for Minecraft's Item: a kind of item, its stack size, hover text and item capabilities.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.capabilities.ItemCapability;

public class Item {
    private final String id;
    private final int maxStackSize;

    public Item(String id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    /** What a stack of this item offers through an item capability; nothing by default. */
    public <T> T getCapability(ItemCapability<T, Void> capability, ItemStack stack) { return null; }

    @Override
    public String toString() { return id; }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}
