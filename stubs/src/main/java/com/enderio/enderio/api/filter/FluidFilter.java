// Stand-in for Ender IO's FluidFilter: gives back what of a fluid may pass, or an empty stack.
package com.enderio.enderio.api.filter;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public interface FluidFilter {
    FluidStack test(IFluidHandler handler, FluidStack stack);
}
