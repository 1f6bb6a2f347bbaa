// Stand-in for Ender IO's modded ChemicalTicker. Its own chemical transfer is not rebuilt: the mod overwrites tickNetwork.
package com.enderio.modded_conduits.common.modules.mekanism.chemical;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.conduits.network.ConduitTicker;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

public class ChemicalTicker extends ConduitTicker {
    @Override
    protected void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits) {}
}
