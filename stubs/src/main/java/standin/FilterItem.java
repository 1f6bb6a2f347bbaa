// Stand-in for Ender IO's filter items: a plain allow-list of items, fluids or chemicals, offered through the filter capabilities.
package standin;

import com.enderio.enderio.api.EnderIOAPI;
import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.filter.FluidFilter;
import com.enderio.enderio.api.filter.ItemFilter;
import com.enderio.modded_conduits.common.modules.mekanism.chemical_filter.ChemicalFilter;

import java.util.Set;

import mekanism.api.chemical.ChemicalStack;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Each capability query builds a new filter from the stack's ALLOWED set: a stack passes whole if
 * its item, fluid or chemical is in that set, else the empty stack comes back, and any other
 * capability gives null.
 */
public class FilterItem extends Item {
    public static final FilterItem INSTANCE = new FilterItem();
    public static final DataComponentType<Set<Object>> ALLOWED = new DataComponentType<>("allowed");
    public static final ItemCapability<ChemicalFilter, Void> CHEMICAL_FILTER = ItemCapability.createVoid(EnderIOAPI.rl("chemical_filter"), ChemicalFilter.class);

    private FilterItem() { super("filter", 1); }

    /** A filter letting through only the given items, fluids or chemicals. */
    public static ItemStack allowing(Object... allowed) {
        ItemStack stack = new ItemStack(INSTANCE, 1);
        stack.set(ALLOWED, Set.of(allowed));
        return stack;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getCapability(ItemCapability<T, Void> capability, ItemStack stack) {
        Set<Object> allowed = stack.get(ALLOWED);
        Object filter = null;
        if (capability == EnderIOCapabilities.ITEM_FILTER) {
            filter = (ItemFilter) (handler, s) -> allowed.contains(s.getItem()) ? s : ItemStack.EMPTY;
        } else if (capability == EnderIOCapabilities.FLUID_FILTER) {
            filter = (FluidFilter) (handler, s) -> allowed.contains(s.getFluid()) ? s : FluidStack.EMPTY;
        } else if (capability == CHEMICAL_FILTER) {
            filter = (ChemicalFilter) (handler, s) -> allowed.contains(s.getChemical()) ? s : ChemicalStack.EMPTY;
        }
        return (T) filter;
    }
}
