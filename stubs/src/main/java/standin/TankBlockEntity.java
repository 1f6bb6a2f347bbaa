// Stand-in for a tank block (a machine of Mekanism or Ender IO): fluid and chemical tanks, reachable from every side.
package standin;

import mekanism.api.Action;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Gives its fluid and chemical tank arrays the same count and one capacity, and exposes itself as
 * the fluid and chemical handler on every side. Fills and inserts go through the tanks in order,
 * passing what one tank cannot hold on to the next, so two tanks of 1000 take a 1500 fill as 1000
 * and 500. Drains and extracts walk the tanks in the same order, and the amount-only forms take
 * the fluid or chemical of the first non-empty tank. Chemical tanks are replaced with new stacks,
 * never changed in place.
 */
public class TankBlockEntity extends BlockEntity implements IFluidHandler, IChemicalHandler {
    public static final BlockCapability<IChemicalHandler, Direction> CHEMICAL_HANDLER =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class);
    public final FluidTank[] fluidTanks;
    public final ChemicalStack[] chemicalTanks;
    private final long capacity;

    /** Each kind gets the given number of tanks of the given capacity. */
    public TankBlockEntity(BlockPos pos, BlockState state, int tanks, int capacity) {
        super(pos, state);
        this.capacity = capacity;
        fluidTanks = new FluidTank[tanks];
        chemicalTanks = new ChemicalStack[tanks];
        for (int i = 0; i < tanks; i++) {
            fluidTanks[i] = new FluidTank(capacity);
            chemicalTanks[i] = ChemicalStack.EMPTY;
        }
        expose(Capabilities.FluidHandler.BLOCK, this);
        expose(CHEMICAL_HANDLER, this);
    }

    @Override
    public int getTanks() { return fluidTanks.length; }

    @Override
    public FluidStack getFluidInTank(int tank) { return fluidTanks[tank].getFluid(); }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        int filled = 0;
        for (FluidTank tank : fluidTanks) filled += tank.fill(resource.copyWithAmount(resource.getAmount() - filled), action);
        return filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        int drained = 0;
        for (FluidTank tank : fluidTanks) drained += tank.drain(resource.copyWithAmount(resource.getAmount() - drained), action).getAmount();
        return drained == 0 ? FluidStack.EMPTY : resource.copyWithAmount(drained);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        for (FluidTank tank : fluidTanks) {
            if (!tank.getFluid().isEmpty()) return drain(tank.getFluid().copyWithAmount(maxDrain), action);
        }
        return FluidStack.EMPTY;
    }

    @Override
    public int getChemicalTanks() { return chemicalTanks.length; }

    @Override
    public ChemicalStack getChemicalInTank(int tank) { return chemicalTanks[tank]; }

    @Override
    public ChemicalStack insertChemical(ChemicalStack stack, Action action) {
        long left = stack.getAmount();
        for (int i = 0; i < chemicalTanks.length && left > 0; i++) {
            ChemicalStack held = chemicalTanks[i];
            if (!held.isEmpty() && held.getChemical() != stack.getChemical()) continue;
            long moved = Math.min(left, capacity - held.getAmount());
            if (action.execute() && moved > 0) chemicalTanks[i] = new ChemicalStack(stack.getChemical(), held.getAmount() + moved);
            left -= moved;
        }
        return left == 0 ? ChemicalStack.EMPTY : new ChemicalStack(stack.getChemical(), left);
    }

    @Override
    public ChemicalStack extractChemical(ChemicalStack stack, Action action) {
        long taken = 0;
        for (int i = 0; i < chemicalTanks.length && taken < stack.getAmount(); i++) {
            ChemicalStack held = chemicalTanks[i];
            if (held.isEmpty() || held.getChemical() != stack.getChemical()) continue;
            long moved = Math.min(stack.getAmount() - taken, held.getAmount());
            if (action.execute()) chemicalTanks[i] = new ChemicalStack(held.getChemical(), held.getAmount() - moved);
            taken += moved;
        }
        return taken == 0 ? ChemicalStack.EMPTY : new ChemicalStack(stack.getChemical(), taken);
    }

    @Override
    public ChemicalStack extractChemical(long amount, Action action) {
        for (ChemicalStack held : chemicalTanks) {
            if (!held.isEmpty()) return extractChemical(new ChemicalStack(held.getChemical(), amount), action);
        }
        return ChemicalStack.EMPTY;
    }
}
