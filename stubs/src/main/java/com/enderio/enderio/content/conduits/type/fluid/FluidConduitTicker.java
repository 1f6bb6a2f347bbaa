// Stand-in for Ender IO's FluidConduitTicker. Ender IO's own fluid transfer is not rebuilt: the mod overwrites tickNetwork.
package com.enderio.enderio.content.conduits.type.fluid;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.conduits.network.ConduitTicker;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

public class FluidConduitTicker extends ConduitTicker {
    @Override
    protected void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits) {}
}
