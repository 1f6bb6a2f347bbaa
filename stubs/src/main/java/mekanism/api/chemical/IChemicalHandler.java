// Stand-in for Mekanism's IChemicalHandler: chemical tanks to insert into and extract from, for real or simulated.
package mekanism.api.chemical;

import mekanism.api.Action;

public interface IChemicalHandler {
    int getChemicalTanks();

    ChemicalStack getChemicalInTank(int tank);

    /** Returns what did not fit. */
    ChemicalStack insertChemical(ChemicalStack stack, Action action);

    ChemicalStack extractChemical(ChemicalStack stack, Action action);

    ChemicalStack extractChemical(long amount, Action action);
}
