// Stand-in for Ender IO's modded chemical connection config: insert and extract of a chemical connection.
package com.enderio.modded_conduits.common.modules.mekanism.chemical;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;

public record ChemicalConduitConnectionConfig(boolean isInsert, boolean isExtract) implements ConnectionConfig {
    public ChemicalConduitConnectionConfig withIsInsert(boolean isInsert) { return new ChemicalConduitConnectionConfig(isInsert, isExtract); }

    public ChemicalConduitConnectionConfig withIsExtract(boolean isExtract) { return new ChemicalConduitConnectionConfig(isInsert, isExtract); }
}
