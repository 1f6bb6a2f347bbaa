/*
 * Drives item conduits through a test world and checks the numbers that come out: items moved per
 * run, how long an idle source or a full destination sleeps, how round robin and the even split
 * share items over targets, filters, self-feed on and off, and the speed cap of a path. Most tests
 * build the world through layout, which fills the shared world, bundle and node fields that the
 * asserts then read. A test that calls layout twice replaces those fields.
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
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.connection.path.SpeedAndTickRatePair;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

import standin.FilterItem;

class ItemTransferTest {
    /**
     * Set by layout or by the test itself, and each test starts from a new TestWorld.
     */
    private TestWorld world;
    private ConduitBundleBlockEntity bundle;
    private IOptimizedNode node;

    /** A chest west of the bundle with the stacks given, extracting into chests on the target sides. */
    private List<ChestBlockEntity> layout(int rate, ItemStack[] source, Direction... targets) throws IOException {
        world = new TestWorld();
        world.chest(WEST, source);
        List<ChestBlockEntity> chests = new ArrayList<>();
        // One chest per target, in the order given, so the returned list lines up with the
        // targets.
        for (Direction side : targets) chests.add(world.chest(side));
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(rate, 20));
        bundle = world.bundle(B, conduit);
        node = node(bundle);
        List<ConduitConnectionPath> paths = new ArrayList<>();
        // Every path gets a speed pair of 64 and 20, well above the rates used here, so the
        // conduit's own rate limits each run.
        for (Direction side : targets) paths.add(path(connection(bundle, side), ItemConduit.PATH_SPEED_AND_TICK_RATE, new SpeedAndTickRatePair(64, 20)));
        // The west side extracts, on the red channel, into every path built above.
        world.network(conduit).addExtractConnection(DyeColor.RED, connection(bundle, WEST), paths);
        return chests;
    }

    /**
     * A new array on each call, so no two layouts share a stack.
     */
    private static ItemStack[] stone() {
        return new ItemStack[] {new ItemStack(STONE, 64)};
    }

    @Test
    void movesItemsFromChestToChestAtTheConduitsRate() throws IOException {
        ChestBlockEntity target = layout(4, stone(), EAST).get(0);
        // Forty ticks at the conduit's 20-tick rate give two runs of 4 items, so 8 stone.
        world.tick(40);
        assertEquals(8, count(target.inventory, STONE));
    }

    @Test
    void idleSideBacksOffUpToMaxSleepAndWaitsItsFrequencyWithSleepOff() throws IOException {
        // An empty source, so every run finds nothing to move.
        layout(4, new ItemStack[0], EAST);
        world.tick(1);
        // Each assert adds the wait to the tick the last run fell on. The waits grow 27, then 36,
        // then stay at 40.
        assertEquals(1 + 27, node.getNextRunTime(WEST));
        world.tick(27);
        assertEquals(28 + 36, node.getNextRunTime(WEST));
        world.tick(36);
        assertEquals(64 + 40, node.getNextRunTime(WEST));
        world.tick(40);
        assertEquals(104 + 40, node.getNextRunTime(WEST));
        ((IOptimizedNode) bundle).setSleepDisabled(WEST, true);
        world.tick(40);
        assertEquals(144 + 20, node.getNextRunTime(WEST));
    }

    @Test
    void fullTargetSleepsAndIsSkippedUntilItWakes() throws IOException {
        List<ChestBlockEntity> targets = layout(4, stone(), EAST, NORTH);
        // All 27 slots are full of dirt, so the east chest takes nothing.
        for (int slot = 0; slot < 27; slot++) targets.get(0).inventory.setStackInSlot(slot, new ItemStack(DIRT, 64));
        ((IOptimizedNode) bundle).setCustomFreq(WEST, 1);
        world.tick(1);
        assertFalse(node.isDestAwake(B.relative(EAST)));
        // Freeing a slot does not by itself wake the sleeping destination.
        targets.get(0).inventory.setStackInSlot(0, ItemStack.EMPTY);
        world.tick(1);
        assertEquals(0, count(targets.get(0).inventory, STONE));
        // North takes both runs of 4 while east is skipped. East gets 4 on the third tick, once
        // its sleep has run out.
        assertEquals(8, count(targets.get(1).inventory, STONE));
        world.tick(1);
        assertEquals(4, count(targets.get(0).inventory, STONE));
    }

    @Test
    void destinationSleepGrowsFromTwoTicksUpToMaxSleep() throws IOException {
        world = new TestWorld();
        node = node(world.bundle(B, Holder.direct(new ItemConduit(4, 20))));
        BlockPos east = B.relative(EAST);
        // After three penalties in a row, the asserts show the destination still asleep after 3
        // ticks and awake on the 4th.
        for (int i = 0; i < 3; i++) node.markDestPenalty(east);
        world.tick(3);
        assertFalse(node.isDestAwake(east));
        world.tick(1);
        assertTrue(node.isDestAwake(east));
        // Twenty more penalties push the sleep to 40 ticks, the same cap as for sources, and no
        // further.
        for (int i = 0; i < 20; i++) node.markDestPenalty(east);
        world.tick(39);
        assertFalse(node.isDestAwake(east));
        world.tick(1);
        assertTrue(node.isDestAwake(east));
    }

    @Test
    void roundRobinAndMathSplitRotateOverTargets() throws IOException {
        List<ChestBlockEntity> rotated = layout(1, stone(), EAST, NORTH, SOUTH);
        // With rate 1 and this config, each of the three chests gets exactly one stone over three
        // ticks, one per tick in turn.
        bundle.setConnectionConfig(WEST, bundle.getConduits().get(0), new ItemConduitConnectionConfig(true, true, true, true));
        ((IOptimizedNode) bundle).setCustomFreq(WEST, 1);
        world.tick(3);
        for (ChestBlockEntity chest : rotated) assertEquals(1, count(chest.inventory, STONE));

        // A second layout replaces world, bundle and node, and the first world plays no further
        // part.
        List<ChestBlockEntity> split = layout(10, stone(), EAST, NORTH, SOUTH);
        ((IOptimizedNode) bundle).setMathSplit(WEST, true);
        ((IOptimizedNode) bundle).setCustomFreq(WEST, 1);
        world.tick(1);
        // Ten items over three targets is 3 each with 1 left over, which goes to east: 4, 3, 3.
        // The next run gives the leftover to north, adding 3, 4, 3 for totals of 7, 7, 6.
        assertEquals(List.of(4, 3, 3), split.stream().map(c -> count(c.inventory, STONE)).toList());
        world.tick(1);
        assertEquals(List.of(7, 7, 6), split.stream().map(c -> count(c.inventory, STONE)).toList());
    }

    @Test
    void extractAndInsertFiltersHoldBackWhatTheyReject() throws IOException {
        world = new TestWorld();
        world.chest(WEST, new ItemStack(DIRT, 64), new ItemStack(STONE, 64));
        ChestBlockEntity east = world.chest(EAST);
        ChestBlockEntity north = world.chest(NORTH);
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
        bundle = world.bundle(B, conduit);
        SpeedAndTickRatePair speed = new SpeedAndTickRatePair(64, 20);
        // The west filter lets only stone out, and east's filter, in the second filter slot, lets
        // only dirt in.
        world.network(conduit).addExtractConnection(DyeColor.RED, connection(bundle, WEST, FilterItem.allowing(STONE)), List.of(
                path(connection(bundle, EAST, ItemStack.EMPTY, FilterItem.allowing(DIRT)), ItemConduit.PATH_SPEED_AND_TICK_RATE, speed),
                path(connection(bundle, NORTH), ItemConduit.PATH_SPEED_AND_TICK_RATE, speed)));
        world.tick(1);
        // Neither item reaches east, because dirt never leaves the source and stone is refused.
        assertEquals(0, count(east.inventory, STONE) + count(east.inventory, DIRT));
        assertEquals(4, count(north.inventory, STONE));
        assertEquals(0, count(north.inventory, DIRT));
    }

    @Test
    void selfFeedOffSkipsThePathBackToTheSourceSide() throws IOException {
        world = new TestWorld();
        world.chest(WEST, new ItemStack(STONE, 64));
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
        bundle = world.bundle(B, conduit);
        ConduitBlockConnection west = connection(bundle, WEST);
        world.network(conduit).addExtractConnection(DyeColor.RED, west,
                List.of(path(west, ItemConduit.PATH_SPEED_AND_TICK_RATE, new SpeedAndTickRatePair(64, 20))));
        // The only path leads back to the west side. With this config the run moves nothing, so
        // the side backs off 27 ticks as an idle side does.
        bundle.setConnectionConfig(WEST, conduit, new ItemConduitConnectionConfig(true, true, false, false));
        world.tick(1);
        assertEquals(1 + 27, node(bundle).getNextRunTime(WEST));
        // With the last flag set, the path back is used and the run moves items, so the next run
        // is the plain 20 ticks later.
        bundle.setConnectionConfig(WEST, conduit, new ItemConduitConnectionConfig(true, true, false, true));
        world.tick(27);
        assertEquals(28 + 20, node(bundle).getNextRunTime(WEST));
    }

    @Test
    void pathSpeedCapsAllSourcesFeedingThatPath() throws IOException {
        world = new TestWorld();
        world.chest(WEST, new ItemStack(STONE, 64));
        world.chest(NORTH, new ItemStack(STONE, 64));
        ChestBlockEntity east = world.chest(EAST);
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
        bundle = world.bundle(B, conduit);
        ConduitConnectionPath toEast = path(connection(bundle, EAST), ItemConduit.PATH_SPEED_AND_TICK_RATE, new SpeedAndTickRatePair(6, 20));
        var network = world.network(conduit);
        network.addExtractConnection(DyeColor.RED, connection(bundle, WEST), List.of(toEast));
        network.addExtractConnection(DyeColor.RED, connection(bundle, NORTH), List.of(toEast));
        world.tick(1);
        // Two sources of 4 each would put 8 through the path, but its speed of 6 caps the sum.
        assertEquals(6, count(east.inventory, STONE));
    }
}
