/*
 * Sends the set-frequency payload and checks what the bundle keeps per side: the clamped
 * frequency, the two flags, the reset of the side's penalty, the copy sent to a client tracking
 * the block, and the payload ignored from a player who is too far. It also round-trips the side
 * arrays through saving and loading, including arrays shorter than six entries. Last, it migrates
 * values from the older attachments once.
 */
package com.cysaza.enderio_conduit_opt;

import static com.cysaza.enderio_conduit_opt.TestWorld.B;
import static com.cysaza.enderio_conduit_opt.TestWorld.node;
import static net.minecraft.core.Direction.DOWN;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.SOUTH;
import static net.minecraft.core.Direction.UP;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.init.EIOBlocks;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;
import com.cysaza.enderio_conduit_opt.network.ServerboundSetFreqPacket;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The set-frequency payload and the per-side data it stores on the bundle. */
class PerSideDataTest {
    private final Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));

    /**
     * Builds a fresh bundle filled only from the tag, with no registries passed.
     */
    private static ConduitBundleBlockEntity loaded(CompoundTag tag) {
        ConduitBundleBlockEntity bundle = new ConduitBundleBlockEntity(B, EIOBlocks.CONDUIT_BUNDLE.defaultBlockState());
        bundle.loadWithComponents(tag, null);
        return bundle;
    }

    @Test
    void setFrequencyStoresClampedSideSettingsResetsPenaltiesAndUpdatesTrackingClients() throws IOException {
        TestWorld world = new TestWorld();
        ConduitBundleBlockEntity bundle = world.bundle(B, conduit);
        // A client level holding the same bundle block, which the watching player below tracks.
        Level watcherLevel = new Level(true);
        watcherLevel.setBlock(B, EIOBlocks.CONDUIT_BUNDLE.defaultBlockState());
        new ServerPlayer(world.level, new BlockPos(40, 64, 40), watcherLevel);
        // A penalty on west, so the run-time assert shows the payload cleared it.
        node(bundle).addPenalty(WEST);

        PacketDistributor.sendToServer(new ServerboundSetFreqPacket(B, WEST, 500, true, true));
        IOptimizedNode sides = (IOptimizedNode) bundle;
        // 500 is clamped to 200.
        assertEquals(200, sides.getCustomFreq(WEST));
        assertTrue(sides.isMathSplit(WEST));
        assertTrue(sides.isSleepDisabled(WEST));
        // -1 is the value of a side with no frequency set, and untouched sides keep it.
        assertEquals(-1, sides.getCustomFreq(EAST));
        assertFalse(sides.isMathSplit(EAST) || sides.isSleepDisabled(EAST));
        assertEquals(0, node(bundle).getNextRunTime(WEST));
        // The watcher's client copy received the new frequency.
        assertEquals(200, ((IOptimizedNode) watcherLevel.getBlockEntity(B)).getCustomFreq(WEST));
    }

    @Test
    void frequencyIsClampedAndFarPlayersAreIgnored() throws IOException {
        TestWorld world = new TestWorld();
        IOptimizedNode sides = (IOptimizedNode) world.bundle(B, conduit);
        PacketDistributor.sendToServer(new ServerboundSetFreqPacket(B, WEST, 0, false, false));
        // 0 is clamped up to 1.
        assertEquals(1, sides.getCustomFreq(WEST));
        sides.setCustomFreq(EAST, -7);
        // A negative value is stored as -1.
        assertEquals(-1, sides.getCustomFreq(EAST));

        // From here the player is too far from the bundle, so the payload changes nothing.
        world.player.setPos(new BlockPos(0, 64, 20));
        PacketDistributor.sendToServer(new ServerboundSetFreqPacket(B, WEST, 50, true, false));
        assertEquals(1, sides.getCustomFreq(WEST));
        assertFalse(sides.isMathSplit(WEST));
    }

    @Test
    void sideArraysSurviveSaveAndLoadAndShortArraysOnlyChangeTheirSides() throws IOException {
        TestWorld world = new TestWorld();
        ConduitBundleBlockEntity bundle = world.bundle(B, conduit);
        IOptimizedNode sides = (IOptimizedNode) bundle;
        sides.setCustomFreq(NORTH, 7);
        sides.setMathSplit(EAST, true);
        sides.setSleepDisabled(UP, true);
        // Saves and loads into a new entity.
        IOptimizedNode copy = (IOptimizedNode) loaded(bundle.saveWithoutMetadata(null));
        assertEquals(7, copy.getCustomFreq(NORTH));
        assertEquals(-1, copy.getCustomFreq(SOUTH));
        assertTrue(copy.isMathSplit(EAST) && copy.isSleepDisabled(UP));
        assertFalse(copy.isMathSplit(NORTH) || copy.isSleepDisabled(NORTH));

        CompoundTag shortArrays = new CompoundTag();
        // Array entries follow Direction's order, DOWN then UP, so 5 and 6 land on those two
        // sides.
        shortArrays.putIntArray("EIOOpt_Freqs", new int[] {5, 6});
        shortArrays.putByteArray("EIOOpt_Splits", new byte[] {1});
        IOptimizedNode partial = (IOptimizedNode) loaded(shortArrays);
        assertEquals(5, partial.getCustomFreq(DOWN));
        assertEquals(6, partial.getCustomFreq(UP));
        // Sides past the array's end keep -1 and false.
        assertEquals(-1, partial.getCustomFreq(NORTH));
        assertTrue(partial.isMathSplit(DOWN));
        // UP has no entry in the one-byte split array.
        assertFalse(partial.isMathSplit(UP));
    }

    @Test
    void oldAttachmentsAreMigratedOnceWithSavedFrequenciesFirst() throws IOException {
        TestWorld world = new TestWorld();
        CompoundTag freqs = new CompoundTag();
        freqs.put("north", 7);
        freqs.put("east", 9);
        CompoundTag splits = new CompoundTag();
        splits.put("south", true);
        CompoundTag attachments = new CompoundTag();
        attachments.put("enderio_conduit_opt:conduit_frequency", freqs);
        attachments.put("enderio_conduit_opt:conduit_math_split", splits);
        CompoundTag tag = new CompoundTag();
        tag.put("neoforge:attachments", attachments);
        // The saved array gives east 30, and its -1 entries leave the other sides to the
        // attachments.
        tag.putIntArray("EIOOpt_Freqs", new int[] {-1, -1, -1, -1, -1, 30});

        ConduitBundleBlockEntity bundle = loaded(tag);
        // Adding the entity to a level runs the migration.
        world.level.setBlockEntity(bundle);
        IOptimizedNode sides = (IOptimizedNode) bundle;
        // North comes from the attachment, east keeps the saved 30 over the attachment's 9, and
        // south's split comes from the attachment.
        assertEquals(7, sides.getCustomFreq(NORTH));
        assertEquals(30, sides.getCustomFreq(EAST));
        assertTrue(sides.isMathSplit(SOUTH));
        // Migration marks the bundle changed so the result gets saved.
        assertTrue(bundle.isChanged());

        // South must stay false after the reload, so the old split is not applied a second time.
        sides.setMathSplit(SOUTH, false);
        ConduitBundleBlockEntity reloaded = loaded(bundle.saveWithoutMetadata(null));
        world.level.setBlockEntity(reloaded);
        assertFalse(((IOptimizedNode) reloaded).isMathSplit(SOUTH));
        assertEquals(7, ((IOptimizedNode) reloaded).getCustomFreq(NORTH));
    }
}
