/*
 * Overwrites the chemical ticker's network tick so it moves Mekanism chemicals between each
 * extract connection and its insert destinations. Extract nodes that implement IOptimizedNode add
 * per-side sleep timing, a remembered start tank, and per-destination awake, penalty and success
 * tracking. For each extract connection on every channel, up to 32 destinations that have a
 * chemical handler are collected into shared static buffers. Tanks are then scanned from the
 * remembered slot: each tank's contents are simulated, filtered, and offered to destinations in
 * order, with each path capped by a limit counted across the whole tick. Success and penalty marks
 * are recorded at the end of each connection.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.EnderIOAPI;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduit;
import com.enderio.modded_conduits.common.modules.mekanism.chemical_filter.ChemicalFilter;
import com.google.common.collect.Maps;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mekanism.api.Action;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

@Pseudo
@Mixin(targets = "com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalTicker", remap = false)
public abstract class ChemicalConduitTickerMixin {

    /**
     * Sided block capability for Mekanism chemical handlers, identified by its resource name; it
     * is queried on both extract and insert connections.
     */
    @Unique
    private static final BlockCapability<IChemicalHandler, Direction> CHEM_CAP =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class);
            
    /**
     * Item capability that turns the stack in a connection's filter slot into a ChemicalFilter;
     * the query gives null when the slot holds no such item.
     */
    @Unique
    private static final ItemCapability<ChemicalFilter, Void> CHEM_FILTER_CAP =
            ItemCapability.createVoid(EnderIOAPI.rl("chemical_filter"), ChemicalFilter.class);

    /**
     * Extract connections read their filter from inventory slot 0, and insert connections read
     * theirs from slot 1.
     */
    @Unique private static final int CHEM_EXTRACT_FILTER_SLOT = 0;
    @Unique private static final int CHEM_INSERT_FILTER_SLOT = 1;

    // Reusable per-tick buffers
    @Unique private static final ObjectOpenHashSet<BlockPos> ENDERIO_OPT_DEST_ATTEMPTED = new ObjectOpenHashSet<>(16);
    /**
     * Every extract connection clears these buffers before use, so their contents never carry over
     * from one connection to the next.
     */
    @Unique private static final ObjectOpenHashSet<BlockPos> ENDERIO_OPT_DEST_SUCCEEDED = new ObjectOpenHashSet<>(16);
    @Unique private static final Object2ObjectOpenHashMap<BlockPos, ChemicalStack> ENDERIO_OPT_REJECTED = new Object2ObjectOpenHashMap<>(16);
    @Unique private static final List<ConduitBlockConnection> ENDERIO_OPT_INS_CONNS = new ArrayList<>(32);
    @Unique private static final List<IChemicalHandler> ENDERIO_OPT_INS_HANDLERS = new ArrayList<>(32);
    @Unique private static final List<ChemicalFilter> ENDERIO_OPT_INS_FILTERS = new ArrayList<>(32);
    @Unique private static final List<ConduitConnectionPath> ENDERIO_OPT_INS_PATHS = new ArrayList<>(32);
    /**
     * Holds one limit per entry of ENDERIO_OPT_INS_PATHS at the same index; its length of 32 caps
     * how many destinations one extract connection considers.
     */
    @Unique private static final long[] ENDERIO_OPT_PATH_LIMITS = new long[32];

    @Overwrite
    protected void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits) {
        // Compared with each node's next run time to decide whether a sleeping side is skipped.
        long currentTime = level.getGameTime();
        // Map to track how much has been inserted into each specific path in this tick
        Map<ConduitConnectionPath, Long> insertedPerPath = Maps.newHashMap();

        // One map is shared by every channel and extract connection in this call, so two
        // extractors feeding the same path share that path's limit for the tick.
        for (DyeColor channel : network.allChannels()) {
            for (ConduitBlockConnection extractConnection : network.extractConnections(channel)) {
                Direction side = extractConnection.connectionSide();
                IOptimizedNode optNode = null;
                // Stays true for nodes that are not optimised, but every sleep-related branch also
                // requires optNode, so it only takes effect for optimised nodes.
                boolean sleepEnabled = true;
                if (extractConnection.node() instanceof IOptimizedNode node) {
                    optNode = node;
                    sleepEnabled = !optNode.isSleepDisabled(side);
                    // A side still inside its sleep window is skipped entirely, with no penalty
                    // and no change to its state.
                    if (currentTime < optNode.getNextRunTime(side)) continue;
                }

                List<ConduitConnectionPath> insertPaths = network.insertConnectionsFrom(extractConnection);
                if (insertPaths.isEmpty()) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                IChemicalHandler extractHandler = extractConnection.getSidedCapability(CHEM_CAP);
                if (extractHandler == null) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                Holder<Conduit<?, ?>> extractConduit = extractConnection.node().conduit();
                // A conduit that is not a ChemicalConduit gets a rate of 0, so the tank loop never
                // runs and an optimised node is penalised.
                long transferRatePerTick = (extractConduit.value() instanceof ChemicalConduit chemConduit) ? chemConduit.transferRatePerTick() : 0;
                int tickRate = extractConduit.value().type().getTickRate(extractConduit);
                // This is the budget for the whole run, the per-tick rate times the tick rate:
                // 1000 per tick at tick rate 5 allows 5000.
                long chemicalRate = transferRatePerTick * tickRate;

                long remaining = chemicalRate;
                boolean hasSuccessfulInsert = false;

                int totalTanks = extractHandler.getChemicalTanks();
                if (totalTanks <= 0) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                ChemicalFilter extractFilter = extractConnection.inventory().getStackInSlot(CHEM_EXTRACT_FILTER_SLOT).getCapability(CHEM_FILTER_CAP);

                // Scanning resumes at the last tank that delivered, wrapped into range: last slot
                // 5 with 3 tanks starts at tank 2.
                int startTank = optNode != null ? optNode.getLastSlot(side) % totalTanks : 0;
                int scanned = 0;
                int loopCount = 0;

                ObjectOpenHashSet<BlockPos> attemptedDests = ENDERIO_OPT_DEST_ATTEMPTED;
                ObjectOpenHashSet<BlockPos> succeededDests = ENDERIO_OPT_DEST_SUCCEEDED;
                Object2ObjectOpenHashMap<BlockPos, ChemicalStack> rejectedCache = ENDERIO_OPT_REJECTED;
                attemptedDests.clear();
                succeededDests.clear();
                rejectedCache.clear();

                // Pre-processing: Parse and filter valid insertion destinations with path limits
                List<ConduitBlockConnection> insConns = ENDERIO_OPT_INS_CONNS;
                List<IChemicalHandler> insHandlers = ENDERIO_OPT_INS_HANDLERS;
                List<ChemicalFilter> insFilters = ENDERIO_OPT_INS_FILTERS;
                List<ConduitConnectionPath> insPaths = ENDERIO_OPT_INS_PATHS;
                long[] pathLimits = ENDERIO_OPT_PATH_LIMITS;
                insConns.clear(); insHandlers.clear(); insFilters.clear(); insPaths.clear();

                for (int p = 0; p < insertPaths.size(); p++) {
                    ConduitConnectionPath path = insertPaths.get(p);

                    ConduitBlockConnection insConn = path.end();
                    // When sleeping is on, destinations the node reports as not awake are dropped
                    // before their handler is even queried.
                    if (sleepEnabled && optNode != null && !optNode.isDestAwake(insConn.connectedBlockPos())) continue;
                        
                    IChemicalHandler insHandler = insConn.getSidedCapability(CHEM_CAP);
                    if (insHandler == null) {
                        if (sleepEnabled && optNode != null) {
                            // A destination without a handler counts as attempted, so it receives
                            // a destination penalty unless another path to it succeeds.
                            attemptedDests.add(insConn.connectedBlockPos());
                        }
                        continue;
                    }

                    ChemicalFilter insFilter = insConn.inventory().getStackInSlot(CHEM_INSERT_FILTER_SLOT)
                                .getCapability(CHEM_FILTER_CAP);
                            
                    // Once 32 destinations are collected, the remaining paths are ignored for this
                    // run.
                    if (pathLimits.length > insPaths.size()) {
                        pathLimits[insPaths.size()] = path.property(ChemicalConduit.PATH_MAX_TRANSFER_RATE);
                        insConns.add(insConn); insHandlers.add(insHandler); insFilters.add(insFilter); insPaths.add(path);
                    } else {
                        // Buffers are full, stop collecting destinations
                        break;
                    }
                }

                if (insConns.isEmpty()) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                int insCount = insConns.size();

                // Interlacing iteration over extraction Tanks
                while (scanned < totalTanks && remaining > 0 && ++loopCount <= 1000) {
                    int i = (startTank + scanned) % totalTanks;

                    ChemicalStack chemicalInTank = extractHandler.getChemicalInTank(i);
                    ChemicalStack simulatedExtract = ChemicalStack.EMPTY;
                    if (!chemicalInTank.isEmpty()) {
                        // A typed extract of the tank's chemical, sized to the remaining budget,
                        // is simulated first.
                        simulatedExtract = extractHandler.extractChemical(new ChemicalStack(chemicalInTank.getChemical(), remaining), Action.SIMULATE);
                    }
                    if (simulatedExtract.isEmpty() && i == 0) {
                        // On tank 0 only, if that gives nothing, an untyped simulated extract of
                        // the remaining amount is tried, letting the handler choose what to give.
                        simulatedExtract = extractHandler.extractChemical(remaining, Action.SIMULATE);
                    }

                    if (simulatedExtract.isEmpty()) {
                        scanned++;
                        continue;
                    }

                    if (extractFilter != null) {
                        // The extract filter can reduce the offer or empty it; an emptied offer
                        // moves the scan on to the next tank.
                        simulatedExtract = extractFilter.test(extractHandler, simulatedExtract);
                        if (simulatedExtract.isEmpty()) {
                            scanned++;
                            continue;
                        } 
                    }

                    boolean insertedInThisTank = false;
                    for (int pIdx = 0; pIdx < insCount; pIdx++) {
                        ConduitConnectionPath insertPath = insPaths.get(pIdx);
                        ConduitBlockConnection insertConnection = insConns.get(pIdx);
                        IChemicalHandler insertHandler = insHandlers.get(pIdx);
                        // The headroom is the path's limit minus what this tick already sent along
                        // it: limit 500 with 300 sent leaves 200, so at most 200 is offered.
                        long pathRemaining = pathLimits[pIdx] - insertedPerPath.getOrDefault(insertPath, 0L);
                        if (pathRemaining <= 0) continue;

                        ChemicalStack chemicalToInsert = new ChemicalStack(simulatedExtract.getChemical(), Math.min(simulatedExtract.getAmount(), pathRemaining));
                        ChemicalFilter insertFilter = insFilters.get(pIdx);
                        if (insertFilter != null) {
                            chemicalToInsert = insertFilter.test(insertHandler, chemicalToInsert);
                            if (chemicalToInsert.isEmpty()) {
                                // A filter belongs to this connection only, so the block is not
                                // recorded as rejected for its other connections.
                                continue;
                            }
                        }

                        // Check if destination has been rejected by same chemical type this tick
                        ChemicalStack rejectedPrev = rejectedCache.get(insertConnection.connectedBlockPos());
                        // The cache key is the block position, and the chemical is compared by
                        // identity, so a block that rejected this chemical earlier in the run is
                        // skipped without another simulation.
                        if (rejectedPrev != null && rejectedPrev.getChemical() == simulatedExtract.getChemical()) {
                            if (optNode != null) attemptedDests.add(insertConnection.connectedBlockPos());
                            continue;
                        }

                        ChemicalStack leftOverSim = insertHandler.insertChemical(chemicalToInsert, Action.SIMULATE);
                        // The insertable amount is the request minus the leftover: 200 offered
                        // with 50 left over gives 150.
                        long canInsert = chemicalToInsert.getAmount() - leftOverSim.getAmount();

                        if (canInsert > 0) {
                            ChemicalStack actualDrainTarget = new ChemicalStack(simulatedExtract.getChemical(), canInsert);
                            // Only the amount the destination accepted in simulation is drained
                            // for real, and the budget and path count then use the amount actually
                            // extracted.
                            ChemicalStack actuallyExtracted = extractHandler.extractChemical(actualDrainTarget, Action.EXECUTE);

                            if (!actuallyExtracted.isEmpty()) {
                                insertHandler.insertChemical(actuallyExtracted, Action.EXECUTE);
                                long transferred = actuallyExtracted.getAmount();
                                remaining -= transferred;

                                // Records the amount against this path so later extract
                                // connections in the same tick see less headroom.
                                insertedPerPath.compute(insertPath, (k, v) -> (v == null ? transferred : v + transferred));
                                hasSuccessfulInsert = true;
                                insertedInThisTank = true;

                                if (optNode != null) {
                                    succeededDests.add(insertConnection.connectedBlockPos());
                                    rejectedCache.remove(insertConnection.connectedBlockPos()); // Clear stale rejection
                                    // Remembers this tank, so the next run of this side starts its
                                    // scan here.
                                    optNode.setLastSlot(side, i);
                                }

                                if (remaining <= 0) break;

                                // Resimulate extraction (Buffer refresh)
                                simulatedExtract = extractHandler.extractChemical(new ChemicalStack(simulatedExtract.getChemical(), remaining), Action.SIMULATE);
                                if (simulatedExtract.isEmpty()) break;
                                                    
                                if (extractFilter != null) {
                                    simulatedExtract = extractFilter.test(extractHandler, simulatedExtract);
                                    if (simulatedExtract.isEmpty()) break;
                                }
                            }
                        } else if (optNode != null) {
                            // Rejected due to lack of space, mark as attempted
                            attemptedDests.add(insertConnection.connectedBlockPos());
                            // Only the chemical matters for the rejection check, so a stack of
                            // amount 1 is stored.
                            ChemicalStack rejCopy = new ChemicalStack(simulatedExtract.getChemical(), 1);
                            rejectedCache.put(insertConnection.connectedBlockPos(), rejCopy);
                        }
                    }

                    if (!insertedInThisTank) {
                        // Only a tank that delivered nothing is counted as scanned; a tank that
                        // delivered is tried again while budget remains.
                        scanned++; // Prevent infinite loop when downstream are all full or filtered out
                    }
                }
                
                // Mark destinations that were attempted but did not receive anything
                if (sleepEnabled && optNode != null) {
                    // A destination that was attempted but never succeeded during this run gets a
                    // penalty, and each one that succeeded is marked successful, even if it also
                    // failed on another path.
                    for (var attemptedPos : attemptedDests) {
                        if (!succeededDests.contains(attemptedPos)) {
                            optNode.markDestPenalty(attemptedPos);
                        }
                    }
                    for (var succeededPos : succeededDests) {
                        optNode.markDestSuccess(succeededPos);
                    }
                }

                if (optNode != null) {
                    // The side's own state depends only on whether any transfer happened during
                    // this run, not on how much moved.
                    if (hasSuccessfulInsert) optNode.markSuccessful(side);
                    else optNode.addPenalty(side);
                }
            }
        }
    }
}
