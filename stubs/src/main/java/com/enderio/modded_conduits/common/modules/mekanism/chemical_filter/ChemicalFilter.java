// Stand-in for Ender IO's modded ChemicalFilter: gives back what of a chemical may pass, or an empty stack.
package com.enderio.modded_conduits.common.modules.mekanism.chemical_filter;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

public interface ChemicalFilter {
    ChemicalStack test(IChemicalHandler handler, ChemicalStack stack);
}
