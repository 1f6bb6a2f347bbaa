// Stand-in for Mekanism's ChemicalStack: a chemical and an amount.
package mekanism.api.chemical;

/**
 * Immutable here, while Mekanism's ChemicalStack can change its amount.
 */
public final class ChemicalStack {
    public static final ChemicalStack EMPTY = new ChemicalStack(null, 0);
    private final Chemical chemical;
    private final long amount;

    public ChemicalStack(Chemical chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public boolean isEmpty() { return chemical == null || amount <= 0; }

    public Chemical getChemical() { return isEmpty() ? null : chemical; }

    public long getAmount() { return isEmpty() ? 0 : amount; }

    @Override
    public String toString() { return getAmount() + " " + chemical; }
}
