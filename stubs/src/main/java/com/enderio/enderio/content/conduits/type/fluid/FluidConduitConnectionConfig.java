// Stand-in for Ender IO's FluidConduitConnectionConfig: insert and extract of a fluid connection.
package com.enderio.enderio.content.conduits.type.fluid;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;

public record FluidConduitConnectionConfig(boolean isInsert, boolean isExtract) implements ConnectionConfig {
    public FluidConduitConnectionConfig withIsInsert(boolean isInsert) { return new FluidConduitConnectionConfig(isInsert, isExtract); }

    public FluidConduitConnectionConfig withIsExtract(boolean isExtract) { return new FluidConduitConnectionConfig(isInsert, isExtract); }
}
