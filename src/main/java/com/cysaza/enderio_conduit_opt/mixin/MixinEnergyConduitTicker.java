package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.api.conduit.ColoredRedstoneProvider;
import com.enderio.api.conduit.ConduitGraph;
import com.enderio.api.conduit.ConduitNode;
import com.enderio.api.conduit.ConduitType;
import com.enderio.api.conduit.TieredConduit;
import com.enderio.api.conduit.ticker.CapabilityAwareConduitTicker;
import com.enderio.conduits.common.conduit.type.energy.EnergyConduitData;
import com.enderio.conduits.common.conduit.type.energy.EnergyConduitTicker;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;

/**
 * The parent's capability tick is disabled below, so all energy transfer happens in the
 * overwritten tickGraph.
 */
@Mixin(value = EnergyConduitTicker.class, remap = false)
public abstract class MixinEnergyConduitTicker extends CapabilityAwareConduitTicker<EnergyConduitData, IEnergyStorage> {

    // Cache for energy rates to avoid repeated calculations
    @Unique
    private static final Map<ConduitType<?>, Integer> ENERGY_SPEED_CACHE = new ConcurrentHashMap<>();

    /**
     * Calculate energy rate for an energy conduit type.
     */
    @Unique
    private int enderio_opt$getEnergyRate(ConduitType<?> type) {
        // Cached per conduit type for the whole run; a type's tier is assumed never to change.
        return ENERGY_SPEED_CACHE.computeIfAbsent(type, t -> {
            if (t instanceof TieredConduit<?> tiered) {
                // Use the tier as the transfer rate (RF per tick)
                return tiered.getTier();
            }
            // Types that are not tiered get this fixed rate.
            return 192200; // Fallback
        });
    }

    /**
     * @reason Balanced energy distribution: pool the network's energy, push it to inserting neighbours,
     * then spread the rest evenly over the nodes.
     */
    @Override
    @Overwrite
    public void tickGraph(ServerLevel level, ConduitType<EnergyConduitData> type, List<ConduitNode<EnergyConduitData>> loadedNodes, ConduitGraph<EnergyConduitData> graph, ColoredRedstoneProvider coloredRedstoneProvider) {
        // 1. Initial tick from parent to build the channel network and capability map
        super.tickGraph(level, type, loadedNodes, graph, coloredRedstoneProvider);

        // Returning here also avoids the division by zero in the balancing step.
        if (loadedNodes.isEmpty()) return;

        int transferRate = enderio_opt$getEnergyRate(type);
        
        // Buffer holds 20 ticks of transfer, clamped so the product cannot overflow an int
        int optimalCapacity = transferRate >= 107374182 ? Integer.MAX_VALUE : transferRate * 20;

        // 2. Aggregation & Setting Capacity
        long totalEnergy = 0;
        for (var node : loadedNodes) {
            // The capacity is set again on every tick, so a node loaded with a different capacity
            // is corrected before its energy is counted.
            node.getConduitData().setCapacity(optimalCapacity);
            // The total is a long because adding many int stores can go past the int range.
            totalEnergy += node.getConduitData().getStored();
        }

        // 3. Distribution to Machines
        // We iterate over all nodes and check ALL their connections to see if they are outputs
        if (totalEnergy > 0) {
            for (var node : loadedNodes) {
                // Nodes are scanned in list order, so the first nodes' neighbours are served first
                // when energy runs short.
                if (totalEnergy <= 0) break;
                
                for (Direction dir : Direction.values()) {
                    if (totalEnergy <= 0) break;

                    // Check if the node's face is an output (Insert)
                    if (node.getIOState(dir).map(ConduitNode.IOState::isInsert).orElse(false)) {
                        BlockEntity be = level.m_7702_(node.getPos().m_121945_(dir));
                        if (be != null) {
                            // The neighbour's capability is requested from the side facing back at
                            // this conduit.
                            Optional<IEnergyStorage> capability = be.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).resolve();
                            if (capability.isPresent()) {
                                IEnergyStorage machine = capability.get();
                                if (machine.canReceive()) {
                                    // Each machine gets at most transferRate per tick, and never
                                    // more than what remains.
                                    int toPush = (int) Math.min(totalEnergy, transferRate);
                                    int pushed = machine.receiveEnergy(toPush, false);
                                    // Only the amount actually accepted is taken from the pool, so
                                    // energy a machine refuses stays in the network.
                                    totalEnergy -= pushed;
                                }
                            }
                        }
                    }
                }
            }
        }

        // 4. Redistribute Balanced
        int nodeCount = loadedNodes.size();
        // Example: 10 units over 3 nodes gives 3 each and a remainder of 1, so the stores become
        // 4, 3, 3. The int cast assumes the leftover total fits in an int per node.
        int energyPerNode = (int) (totalEnergy / nodeCount);
        int remainder = (int) (totalEnergy % nodeCount);

        for (int i = 0; i < nodeCount; i++) {
            var node = loadedNodes.get(i);
            // Round robin the remainder to ensure 100% energy conservation
            int toStore = energyPerNode + (i < remainder ? 1 : 0);
            node.getConduitData().setStored(toStore);
        }
    }

    /**
     * The energy capability is still exposed for the parent's setup pass in tickGraph.
     */
    @Override
    public Capability<IEnergyStorage> getCapability() {
        return ForgeCapabilities.ENERGY;
    }

    /**
     * Left empty on purpose; if it did anything, energy would move twice per tick.
     */
    @Override
    public void tickCapabilityGraph(ServerLevel level, ConduitType<EnergyConduitData> type, List<CapabilityConnection> inserts, List<CapabilityConnection> extracts, ConduitGraph<EnergyConduitData> graph, ColoredRedstoneProvider coloredRedstoneProvider) {
        // Handled entirely in tickGraph
    }
}
