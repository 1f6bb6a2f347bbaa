// Stand-in for NeoForge's FluidUtil: moves fluid from one handler into another.
package net.neoforged.neoforge.fluids;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

public final class FluidUtil {
    /** Moves as much of the resource as the source gives and the destination takes; returns what moved (or would move). */
    public static FluidStack tryFluidTransfer(IFluidHandler destination, IFluidHandler source, FluidStack resource, boolean doTransfer) {
        FluidStack drainable = source.drain(resource, FluidAction.SIMULATE);
        if (drainable.isEmpty()) return FluidStack.EMPTY;
        int fillable = destination.fill(drainable, FluidAction.SIMULATE);
        if (fillable <= 0) return FluidStack.EMPTY;
        if (!doTransfer) return drainable.copyWithAmount(fillable);
        FluidStack drained = source.drain(drainable.copyWithAmount(fillable), FluidAction.EXECUTE);
        destination.fill(drained, FluidAction.EXECUTE);
        return drained;
    }
}
