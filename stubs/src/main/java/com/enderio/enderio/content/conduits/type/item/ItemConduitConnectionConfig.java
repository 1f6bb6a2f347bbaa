// Stand-in for Ender IO's ItemConduitConnectionConfig: insert, extract, round robin and self feed of an item connection.
package com.enderio.enderio.content.conduits.type.item;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;

public record ItemConduitConnectionConfig(boolean isInsert, boolean isExtract, boolean isRoundRobin, boolean isSelfFeed) implements ConnectionConfig {
    public ItemConduitConnectionConfig withIsInsert(boolean isInsert) {
        return new ItemConduitConnectionConfig(isInsert, isExtract, isRoundRobin, isSelfFeed);
    }

    public ItemConduitConnectionConfig withIsExtract(boolean isExtract) {
        return new ItemConduitConnectionConfig(isInsert, isExtract, isRoundRobin, isSelfFeed);
    }
}
