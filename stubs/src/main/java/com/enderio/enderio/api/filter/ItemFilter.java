// Stand-in for Ender IO's ItemFilter: gives back what of a stack may pass, or an empty stack.
package com.enderio.enderio.api.filter;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public interface ItemFilter {
    ItemStack test(IItemHandler handler, ItemStack stack);
}
