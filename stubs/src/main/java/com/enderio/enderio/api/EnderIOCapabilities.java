// Stand-in for Ender IO's EnderIOCapabilities: the filter item capabilities.
package com.enderio.enderio.api;

import com.enderio.enderio.api.filter.FluidFilter;
import com.enderio.enderio.api.filter.ItemFilter;

import net.neoforged.neoforge.capabilities.ItemCapability;

public final class EnderIOCapabilities {
    public static final ItemCapability<ItemFilter, Void> ITEM_FILTER = ItemCapability.createVoid(EnderIOAPI.rl("item_filter"), ItemFilter.class);
    public static final ItemCapability<FluidFilter, Void> FLUID_FILTER = ItemCapability.createVoid(EnderIOAPI.rl("fluid_filter"), FluidFilter.class);
}
