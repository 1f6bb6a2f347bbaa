/*
 * Overwrites the fluid network tick. For each channel's extract connection, it gathers up to 32
 * reachable destinations into reused static buffers. It then scans the source's tanks round-robin
 * from a remembered slot, simulates drains, applies filters, and moves fluid within per-path
 * limits. When the connection's node implements `IOptimizedNode`, that node decides when the
 * connection runs next and which destinations are awake. The node is told which destinations and
 * sides succeeded or failed. The static buffers are shared by every call and cleared before each
 * extract connection is handled.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.filter.FluidFilter;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduitTicker;
import com.enderio.enderio.init.EIOConduitTypes;
import com.google.common.collect.Maps;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = FluidConduitTicker.class, remap = false)
public abstract class FluidConduitTickerMixin {
    /**
     * Positions that were tried but refused, and positions that accepted fluid, during one extract
     * connection's pass. The two sets are compared at the end to decide penalties.
     */
    @Unique private static final ObjectOpenHashSet<BlockPos> ENDERIO_OPT_DEST_ATTEMPTED = new ObjectOpenHashSet<>(16);
    @Unique private static final ObjectOpenHashSet<BlockPos> ENDERIO_OPT_DEST_SUCCEEDED = new ObjectOpenHashSet<>(16);
    /**
     * Maps a destination position to a one-unit sample of the fluid it refused, so the same fluid
     * is not offered to it again in the same pass.
     */
    @Unique private static final Object2ObjectOpenHashMap<BlockPos, FluidStack> ENDERIO_OPT_REJECTED = new Object2ObjectOpenHashMap<>(16);

    /**
     * These four structures are parallel: index k in each list and in `ENDERIO_OPT_PATH_LIMITS`
     * describes the same destination. The 32-slot array caps how many destinations one extract
     * connection can serve per tick.
     */
    @Unique private static final List<ConduitBlockConnection> ENDERIO_OPT_INS_CONNS = new ArrayList<>(32);
    @Unique private static final List<IFluidHandler> ENDERIO_OPT_INS_HANDLERS = new ArrayList<>(32);
    @Unique private static final List<FluidFilter> ENDERIO_OPT_INS_FILTERS = new ArrayList<>(32);
    @Unique private static final List<ConduitConnectionPath> ENDERIO_OPT_INS_PATHS = new ArrayList<>(32);
    @Unique private static final int[] ENDERIO_OPT_PATH_LIMITS = new int[32];

    /**
     * @reason Skips idle extract connections and sleeping destinations, and resumes the tank scan from the last successful tank
     */
    @Overwrite
    protected void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits) {
        // Compared with each node's next run time to skip sides that are not yet due.
        long currentTime = level.getGameTime();
        // Shared across every channel and extract connection in this call. A path's maximum rate
        // therefore caps the total it receives from all sources in one network tick.
        Map<ConduitConnectionPath, Integer> insertedPerPath = Maps.newHashMap();

        for (DyeColor channel : network.allChannels()) {
            for (ConduitBlockConnection extractConnection : network.extractConnections(channel)) {
                Direction side = extractConnection.connectionSide();
                IOptimizedNode optNode = null;
                // Only read together with a non-null `optNode`, so plain nodes are unaffected by
                // it.
                boolean sleepEnabled = true;

                // Nodes that do not implement `IOptimizedNode` run every tick, and get no
                // penalties, sleeping destinations or remembered tank.
                if (extractConnection.node() instanceof IOptimizedNode opt) {
                    optNode = opt;
                    sleepEnabled = !optNode.isSleepDisabled(side);
                    if (currentTime < optNode.getNextRunTime(side)) continue;
                }

                List<ConduitConnectionPath> insertPaths = network.insertConnectionsFrom(extractConnection);
                if (insertPaths.isEmpty()) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                IFluidHandler extractHandler = extractConnection.getSidedCapability(Capabilities.FluidHandler.BLOCK);
                if (extractHandler == null) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                Holder<FluidConduit> extractConduit = extractConnection.node().conduit(EIOConduitTypes.FLUID.get());
                // The amount moved per run is the per-tick rate times the tick rate. For example,
                // 50 per tick at a tick rate of 5 gives 250 per run.
                int fluidRate = extractConduit.value().transferRatePerTick() * extractConduit.value().type().getTickRate(extractConduit);
                int remaining = fluidRate;
                boolean hasSuccessfulInsert = false;

                int totalTanks = extractHandler.getTanks();
                // Returning early here also keeps the modulo below from dividing by zero.
                if (totalTanks <= 0) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                // Slot 0 of the extract connection's inventory holds the extract filter, and slot
                // 1 the insert filter. A null capability means no filtering.
                FluidFilter extractFilter = extractConnection.inventory().getStackInSlot(0)
                        .getCapability(EnderIOCapabilities.FLUID_FILTER);

                // The modulo keeps a stored slot in range if the tank count has changed. For
                // example, a last slot of 7 with 5 tanks starts at 2.
                int startTank = (optNode != null) ? (optNode.getLastSlot(side) % totalTanks) : 0;
                int scanned = 0;
                int loopCount = 0;

                ENDERIO_OPT_DEST_ATTEMPTED.clear();
                ENDERIO_OPT_DEST_SUCCEEDED.clear();
                ENDERIO_OPT_REJECTED.clear();

                ENDERIO_OPT_INS_CONNS.clear();
                ENDERIO_OPT_INS_HANDLERS.clear();
                ENDERIO_OPT_INS_FILTERS.clear();
                ENDERIO_OPT_INS_PATHS.clear();

                for (int p = 0; p < insertPaths.size(); p++) {
                    ConduitConnectionPath path = insertPaths.get(p);
                    ConduitBlockConnection insConn = path.end();
                    // Destinations the node reports as asleep are skipped only while sleeping is
                    // enabled for this side.
                    if (sleepEnabled && optNode != null && !optNode.isDestAwake(insConn.connectedBlockPos())) continue;

                    IFluidHandler insHandler = insConn.getSidedCapability(Capabilities.FluidHandler.BLOCK);
                    if (insHandler == null) {
                        // A destination with no fluid handler counts as attempted, and since it
                        // can never succeed it is penalized at the end.
                        if (sleepEnabled && optNode != null) ENDERIO_OPT_DEST_ATTEMPTED.add(insConn.connectedBlockPos());
                        continue;
                    }

                    FluidFilter insFilter = insConn.inventory().getStackInSlot(1).getCapability(EnderIOCapabilities.FLUID_FILTER);

                    // The next free index equals the current list size. Once 32 destinations are
                    // collected, this is false.
                    if (ENDERIO_OPT_PATH_LIMITS.length > ENDERIO_OPT_INS_PATHS.size()) {
                        ENDERIO_OPT_PATH_LIMITS[ENDERIO_OPT_INS_PATHS.size()] = path.property(FluidConduit.PATH_MAX_TRANSFER_RATE);
                        ENDERIO_OPT_INS_CONNS.add(insConn);
                        ENDERIO_OPT_INS_HANDLERS.add(insHandler);
                        ENDERIO_OPT_INS_FILTERS.add(insFilter);
                        ENDERIO_OPT_INS_PATHS.add(path);
                    } else {
                        // Destination buffers are full; the remaining paths are not considered this tick
                        break;
                    }
                }

                // Every path was asleep, had no handler or was cut off, so this counts as a failed
                // run.
                if (ENDERIO_OPT_INS_CONNS.isEmpty()) {
                    if (optNode != null) optNode.addPenalty(side);
                    continue;
                }

                int insCount = ENDERIO_OPT_INS_CONNS.size();

                // Caches the extract filter's verdict for the last fluid type. The amount is fixed
                // at 1, so only fluid and components are compared.
                FluidStack lastCheckedFluid = FluidStack.EMPTY;
                boolean lastCheckResult = false;

                // A tank that accepted an insert does not advance `scanned` and is retried. The
                // loop ends when every tank fails once, the rate is used up, or after 1000
                // iterations.
                while (scanned < totalTanks && remaining > 0 && ++loopCount <= 1000) {
                    // Wraps around from the start tank. For example, start 3 with 5 tanks visits
                    // 3, 4, 0, 1, 2.
                    int i = (startTank + scanned) % totalTanks;

                    FluidStack fluidInTank = extractHandler.getFluidInTank(i);
                    FluidStack simulatedExtract = FluidStack.EMPTY;

                    if (!fluidInTank.isEmpty()) {
                        // Copies the tank's fluid so the tank's own stack is not changed, then
                        // asks to drain up to `remaining` of exactly that fluid.
                        FluidStack copy = fluidInTank.copy();
                        copy.setAmount(remaining);
                        simulatedExtract = extractHandler.drain(copy, IFluidHandler.FluidAction.SIMULATE);
                    }

                    // Only for tank 0: if draining by fluid type yields nothing, an amount-only
                    // drain lets the handler choose which fluid to offer.
                    if (simulatedExtract.isEmpty() && i == 0) {
                        simulatedExtract = extractHandler.drain(remaining, IFluidHandler.FluidAction.SIMULATE);
                    }

                    if (simulatedExtract.isEmpty()) { scanned++; continue; }

                    if (extractFilter != null) {
                        // Reuses the cached verdict for the same fluid. On a cached pass,
                        // `simulatedExtract` keeps its unfiltered amount.
                        if (FluidStack.isSameFluidSameComponents(lastCheckedFluid, simulatedExtract)) {
                            if (!lastCheckResult) { scanned++; continue; }
                        } else {
                            // A non-empty result means the filter allows the fluid, and it may
                            // also reduce the amount.
                            FluidStack filtered = extractFilter.test(extractHandler, simulatedExtract);
                            lastCheckedFluid = simulatedExtract.copy();
                            lastCheckedFluid.setAmount(1);
                            lastCheckResult = !filtered.isEmpty();

                            if (!lastCheckResult) { scanned++; continue; }
                            simulatedExtract = filtered;
                        }
                    }

                    boolean insertedInThisTank = false;

                    for (int pIdx = 0; pIdx < insCount; pIdx++) {
                        ConduitConnectionPath insertPath = ENDERIO_OPT_INS_PATHS.get(pIdx);
                        ConduitBlockConnection insertConnection = ENDERIO_OPT_INS_CONNS.get(pIdx);
                        IFluidHandler insertHandler = ENDERIO_OPT_INS_HANDLERS.get(pIdx);

                        // This path's limit minus what it has already received this tick from any
                        // extract connection.
                        int pathRemaining = ENDERIO_OPT_PATH_LIMITS[pIdx] - insertedPerPath.getOrDefault(insertPath, 0);
                        if (pathRemaining <= 0) continue;

                        FluidStack fluidToInsert = simulatedExtract.copy();
                        if (fluidToInsert.getAmount() > pathRemaining) fluidToInsert.setAmount(pathRemaining);

                        FluidFilter insertFilter = ENDERIO_OPT_INS_FILTERS.get(pIdx);
                        if (insertFilter != null) {
                            fluidToInsert = insertFilter.test(insertHandler, fluidToInsert);
                            if (fluidToInsert.isEmpty()) {
                                continue;
                            }
                        }

                        // Skips a destination that already refused this fluid in this pass. It is
                        // still recorded as attempted so that it can be penalized.
                        FluidStack rejectedPrev = ENDERIO_OPT_REJECTED.get(insertConnection.connectedBlockPos());
                        if (rejectedPrev != null && FluidStack.isSameFluidSameComponents(rejectedPrev, fluidToInsert)) {
                            if (optNode != null) ENDERIO_OPT_DEST_ATTEMPTED.add(insertConnection.connectedBlockPos());
                            continue;
                        }

                        // Passing `true` performs the real move: it drains from `extractHandler`,
                        // fills `insertHandler`, and returns what was moved.
                        FluidStack transferredFluid = FluidUtil.tryFluidTransfer(insertHandler, extractHandler, fluidToInsert, true);
                        int transferred = transferredFluid.getAmount();

                        if (transferred > 0) {
                            remaining -= transferred;
                            insertedPerPath.compute(insertPath, (k, v) -> v == null ? transferred : v + transferred);
                            hasSuccessfulInsert = true;
                            insertedInThisTank = true;

                            if (optNode != null) {
                                ENDERIO_OPT_DEST_SUCCEEDED.add(insertConnection.connectedBlockPos());
                                // Clears any refusal recorded earlier in this pass, so later
                                // offers to this destination are not skipped.
                                ENDERIO_OPT_REJECTED.remove(insertConnection.connectedBlockPos());
                                // Stores this tank so the next run starts scanning here.
                                optNode.setLastSlot(side, i);
                            }

                            if (remaining <= 0) break;
                            // Re-simulates the next offer by amount only, not limited to tank `i`,
                            // and filters it again before trying the next destination.
                            simulatedExtract = extractHandler.drain(remaining, IFluidHandler.FluidAction.SIMULATE);
                            if (simulatedExtract.isEmpty()) break;
                            if (extractFilter != null) {
                                simulatedExtract = extractFilter.test(extractHandler, simulatedExtract);
                                if (simulatedExtract.isEmpty()) break;
                            }
                        } else {
                            if (optNode != null) {
                                ENDERIO_OPT_DEST_ATTEMPTED.add(insertConnection.connectedBlockPos());
                                // Records a one-unit sample of the offered fluid, so only its type
                                // and components matter for the skip check.
                                FluidStack rejCopy = simulatedExtract.copy();
                                rejCopy.setAmount(1);
                                ENDERIO_OPT_REJECTED.put(insertConnection.connectedBlockPos(), rejCopy);
                            }
                        }
                    }

                    // A tank that inserted is visited again on the next iteration, until it stops
                    // inserting or `remaining` reaches 0.
                    if (!insertedInThisTank) scanned++;
                }

                // A destination that was refused and never succeeded in this pass is penalized,
                // while any success outweighs refusals. Attempts are still recorded with sleeping
                // disabled, but they are reported only when it is enabled.
                if (sleepEnabled && optNode != null) {
                    for (BlockPos attemptedPos : ENDERIO_OPT_DEST_ATTEMPTED) {
                        if (!ENDERIO_OPT_DEST_SUCCEEDED.contains(attemptedPos)) optNode.markDestPenalty(attemptedPos);
                    }
                    for (BlockPos succeededPos : ENDERIO_OPT_DEST_SUCCEEDED) {
                        optNode.markDestSuccess(succeededPos);
                    }
                }

                // The side's outcome depends only on whether any fluid moved during this run.
                if (optNode != null) {
                    if (hasSuccessfulInsert) optNode.markSuccessful(side);
                    else optNode.addPenalty(side);
                }
            }
        }
    }
}
