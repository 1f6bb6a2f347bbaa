// Stand-in for Ender IO's ConduitConnectionPath: the way from an extracting connection to the connection at its end.
package com.enderio.enderio.api.conduits.connection.path;

import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;

import java.util.Map;

public record ConduitConnectionPath(ConduitBlockConnection end, Map<PathProperty<?>, Object> properties) {
    @SuppressWarnings("unchecked")
    public <T> T property(PathProperty<T> property) { return (T) properties.get(property); }
}
