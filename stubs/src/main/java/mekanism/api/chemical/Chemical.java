// Stand-in for Mekanism's Chemical: a kind of chemical.
package mekanism.api.chemical;

public class Chemical {
    private final String name;

    public Chemical(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
