// Stand-in for Ender IO's ConduitNetwork: a network's channels, extracting connections and the paths from each.
package com.enderio.enderio.api.conduits.network;

import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;

import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.DyeColor;

public interface ConduitNetwork {
    Collection<DyeColor> allChannels();

    List<ConduitBlockConnection> extractConnections(DyeColor channel);

    List<ConduitConnectionPath> insertConnectionsFrom(ConduitBlockConnection extractConnection);
}
