/*
 * Checks server-side jobs around conduit bundles: which networks tick on which server tick, and
 * what a neighbour change resets and when it invalidates capabilities. It also checks the config a
 * side gets on placement with auto insert on or off, the shared tick clock, and the block events
 * that wake sleeping sources and destinations. Each test builds its own TestWorld.
 * ConduitBackoffManager's clock is static, so it is only compared against its earlier value.
 */
package com.cysaza.enderio_conduit_opt;

import static com.cysaza.enderio_conduit_opt.TestWorld.B;
import static com.cysaza.enderio_conduit_opt.TestWorld.DIRT;
import static com.cysaza.enderio_conduit_opt.TestWorld.STONE;
import static com.cysaza.enderio_conduit_opt.TestWorld.connection;
import static com.cysaza.enderio_conduit_opt.TestWorld.count;
import static com.cysaza.enderio_conduit_opt.TestWorld.node;
import static com.cysaza.enderio_conduit_opt.TestWorld.path;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.SOUTH;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.path.SpeedAndTickRatePair;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.network.ConduitNetworkImpl;
import com.enderio.enderio.content.conduits.type.energy.EnergyConduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;
import com.enderio.enderio.init.EIOBlocks;
import com.cysaza.enderio_conduit_opt.attachment.ConduitAttachments;
import com.cysaza.enderio_conduit_opt.conduit.ConduitBackoffManager;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import java.io.IOException;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

/** Scheduling, neighbour changes, placement with auto-insert, and the clock and wake-up. */
class ServerJobsTest {
    /**
     * The config a side gets when placed with auto insert on, and when it reconnects.
     */
    private static final ItemConduitConnectionConfig FORCED = new ItemConduitConnectionConfig(true, true, false, true);
    /**
     * The config of a side placed with auto insert off.
     */
    private static final ItemConduitConnectionConfig DEFAULT = new ItemConduitConnectionConfig(false, false, false, true);

    @Test
    void customFrequencyTypesTickEveryTickWhileEnergyKeepsItsRate() throws IOException {
        TestWorld world = new TestWorld();
        ConduitNetworkImpl item = world.network(Holder.direct(new ItemConduit(4, 20)));
        ConduitNetworkImpl fluid = world.network(Holder.direct(new FluidConduit(50)));
        ConduitNetworkImpl energy = world.network(Holder.direct(new EnergyConduit(1000)));
        // Three ticks in, item and fluid each list one tickable conduit while energy lists none.
        // Two ticks later, energy lists one.
        world.tick(3);
        assertEquals(1, item.getTickableConduits().size());
        assertEquals(1, fluid.getTickableConduits().size());
        assertTrue(energy.getTickableConduits().isEmpty());
        world.tick(2);
        assertEquals(1, energy.getTickableConduits().size());
    }

    @Test
    void neighbourChangeResetsNodesAndInvalidatesOnlyForAnotherBlockOrRedstoneFlip() throws IOException {
        TestWorld world = new TestWorld();
        world.chest(WEST);
        world.chest(EAST, fullOfDirt());
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
        ConduitBundleBlockEntity bundle = world.bundle(B, conduit);
        IOptimizedNode node = node(bundle);
        node.addPenalty(WEST);
        node.markDestPenalty(B.relative(EAST));
        // Cleared so the assert below sees only what the next neighbour change invalidates.
        world.level.invalidatedCapabilities.clear();

        // A new chest to the north is a neighbour change for the bundle.
        world.chest(NORTH);
        // The change clears west's penalty and wakes the east destination.
        assertEquals(0, node.getNextRunTime(WEST));
        assertTrue(node.isDestAwake(B.relative(EAST)));
        assertTrue(bundle.isConnected(NORTH, conduit));
        // B alone is invalidated.
        assertEquals(List.of(B), world.level.invalidatedCapabilities);

        node.addPenalty(WEST);
        world.level.invalidatedCapabilities.clear();
        // A bundle to the south also resets the node but does not invalidate B.
        world.bundle(B.relative(SOUTH), Holder.direct(new ItemConduit(4, 20)));
        assertEquals(0, node.getNextRunTime(WEST));
        assertFalse(world.level.invalidatedCapabilities.contains(B));

        // A bundle saved while powered, whose redstone went away while it was unloaded.
        ConduitBundleBlockEntity powered = new ConduitBundleBlockEntity(new BlockPos(5, 64, 0), EIOBlocks.CONDUIT_BUNDLE.defaultBlockState());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Redstone", true);
        powered.loadWithComponents(tag, null);
        // Block first, then entity, so the level holds the powered bundle at (5, 64, 0).
        world.level.setBlock(powered.getBlockPos(), EIOBlocks.CONDUIT_BUNDLE.defaultBlockState());
        world.level.setBlockEntity(powered);
        world.level.invalidatedCapabilities.clear();
        // The bundle at (6, 64, 0) neighbours the powered one, whose saved redstone flag no longer
        // matches, so only the powered bundle's capabilities are invalidated.
        world.bundle(new BlockPos(6, 64, 0), Holder.direct(new ItemConduit(4, 20)));
        assertEquals(List.of(powered.getBlockPos()), world.level.invalidatedCapabilities);
    }

    @Test
    void placementInsertsAndExtractsWithAutoInsertOnAndReconnectedSidesAreForced() throws IOException {
        TestWorld world = new TestWorld();
        world.chest(WEST);
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
        // The test player starts with auto insert on, so the chest side is forced.
        assertEquals(FORCED, world.bundle(B, conduit).getConnectionConfig(WEST, conduit));

        world.player.setData(ConduitAttachments.AUTO_INSERT_MODE, false);
        ConduitBundleBlockEntity bundle = world.bundle(B, conduit);
        // With auto insert off, the same side gets the default config.
        assertEquals(DEFAULT, bundle.getConnectionConfig(WEST, conduit));
        world.level.removeBlock(B.relative(WEST));
        world.chest(WEST);
        // Replacing the west chest reconnects that side, which forces it. East, with nothing
        // placed, stays default.
        assertEquals(FORCED, bundle.getConnectionConfig(WEST, conduit));
        assertEquals(DEFAULT, bundle.getConnectionConfig(EAST, conduit));

        // Placed with no player, as by a machine: no context is set, which forces too.
        world.level.setBlock(B, EIOBlocks.CONDUIT_BUNDLE.defaultBlockState());
        ConduitBundleBlockEntity placed = (ConduitBundleBlockEntity) world.level.getBlockEntity(B);
        // Passing null as the third argument means there is no player context.
        placed.addConduit(conduit, WEST, null);
        assertEquals(FORCED, placed.getConnectionConfig(WEST, conduit));
    }

    @Test
    void serverTicksAdvanceTheClockAndBlockEventsWakeSleepers() throws IOException {
        TestWorld world = new TestWorld();
        long clock = ConduitBackoffManager.absoluteServerTick;
        world.tick(1);
        assertTrue(ConduitBackoffManager.absoluteServerTick > clock);

        ChestBlockEntity source = world.chest(WEST);
        ChestBlockEntity east = world.chest(EAST, fullOfDirt());
        ChestBlockEntity north = world.chest(NORTH);
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
        ConduitBundleBlockEntity bundle = world.bundle(B, conduit);
        SpeedAndTickRatePair speed = new SpeedAndTickRatePair(64, 20);
        world.network(conduit).addExtractConnection(DyeColor.RED, connection(bundle, WEST), List.of(
                path(connection(bundle, EAST), ItemConduit.PATH_SPEED_AND_TICK_RATE, speed),
                path(connection(bundle, NORTH), ItemConduit.PATH_SPEED_AND_TICK_RATE, speed)));
        // An idle run on an empty source backs it off.
        world.tick(1);
        source.inventory.setStackInSlot(0, new ItemStack(STONE, 64));
        world.tick(1);
        // Stone was added, but the source still sleeps, so nothing moved.
        assertEquals(0, count(north.inventory, STONE));
        ((IOptimizedNode) bundle).setCustomFreq(WEST, 1);
        // A placement next to the source wakes it, and with frequency 1 it runs on the next tick.
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(B.relative(WEST)));
        world.tick(1);
        assertEquals(4, count(north.inventory, STONE));
        // East is full of dirt, so the run finds no room there and puts it to sleep.
        assertFalse(node(bundle).isDestAwake(B.relative(EAST)));

        east.inventory.setStackInSlot(0, ItemStack.EMPTY);
        // A break event at east wakes the destination, which then takes the next 4.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(B.relative(EAST)));
        world.tick(1);
        assertEquals(4, count(east.inventory, STONE));
    }

    private static ItemStack[] fullOfDirt() {
        // 27 full stacks of dirt, one for each chest slot.
        ItemStack[] stacks = new ItemStack[27];
        for (int slot = 0; slot < 27; slot++) stacks[slot] = new ItemStack(DIRT, 64);
        return stacks;
    }
}
