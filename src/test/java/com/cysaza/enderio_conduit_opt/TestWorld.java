/*
 * Builds the fixture the tests share: a temporary run folder with an optional server config, a
 * server and its overworld, and a player whose client is connected to the client instance.
 * Instance methods place chests, tanks and conduit bundles around the fixed spot B, build a
 * network for a conduit, and advance the server tick by tick. Static helpers build a side's
 * connection and a path, cast a bundle's first conduit node to the mod's node interface, and count
 * items in a handler. A world has to exist before blocks are placed, and a bundle has to exist
 * before connection or node is called on it.
 */
package com.cysaza.enderio_conduit_opt;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.connection.path.PathProperty;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.network.ConduitNetworkImpl;
import com.enderio.enderio.init.EIOBlocks;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import standin.TankBlockEntity;

/**
 * A world in the stand-in host with the mod loaded: a server started from a fresh run folder, and
 * one player, 3 blocks from the bundle spot, whose client shares the server's level.
 */
public final class TestWorld {
    public static final Item STONE = new Item("stone", 64);
    public static final Item DIRT = new Item("dirt", 64);
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");
    /** Where the bundle goes; blocks around it are at B.relative(side). */
    public static final BlockPos B = new BlockPos(0, 64, 0);

    /**
     * Kept public so tests can read back the config file after the server rewrote it.
     */
    public final Path runDir;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    /** Lines given are written to the server config file before the server starts. */
    public TestWorld(String... config) throws IOException {
        // Each world gets its own new temporary folder, so a config written here does not sit in
        // another world's folder.
        Path dir = runDir = Files.createTempDirectory("run");
        // With no lines given, no config file is written and the server starts without one.
        if (config.length > 0) {
            Path file = dir.resolve("serverconfig/enderio_conduit_opt-server.toml");
            // The serverconfig folder does not exist yet in a new temporary folder.
            Files.createDirectories(file.getParent());
            // Each argument becomes one line of the TOML file, in the order given.
            Files.write(file, List.of(config));
        }
        server = new MinecraftServer(dir);
        level = server.overworld();
        player = new ServerPlayer(level, new BlockPos(0, 64, 3), level);
        // The client instance is shared by all worlds, so each new world reconnects it to its own
        // player. Tests that want no player call connect(null) afterwards.
        Minecraft.getInstance().connect(player.connection.client());
    }

    public ChestBlockEntity chest(Direction side, ItemStack... stacks) {
        level.setBlock(B.relative(side), Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(B.relative(side));
        // Stacks fill slots from 0 in order; slots past the last given stack keep whatever the new
        // chest holds.
        for (int slot = 0; slot < stacks.length; slot++) chest.inventory.setStackInSlot(slot, stacks[slot]);
        return chest;
    }

    public TankBlockEntity tank(Direction side, int tanks, int capacity) {
        // A new Block whose entity factory builds a tank entity with the given number of tanks and
        // capacity.
        level.setBlock(B.relative(side), new Block((p, s) -> new TankBlockEntity(p, s, tanks, capacity)).defaultBlockState());
        return (TankBlockEntity) level.getBlockEntity(B.relative(side));
    }

    /** A bundle placed by the player with the conduit in it. */
    public ConduitBundleBlockEntity bundle(BlockPos pos, Holder<Conduit<?, ?>> conduit) {
        level.setBlock(pos, EIOBlocks.CONDUIT_BUNDLE.defaultBlockState());
        ConduitBundleBlockEntity bundle = (ConduitBundleBlockEntity) level.getBlockEntity(pos);
        // The world's player is passed as the one adding the conduit.
        bundle.addConduit(conduit, Direction.UP, player);
        return bundle;
    }

    public static IOptimizedNode node(ConduitBundleBlockEntity bundle) {
        // Only the bundle's first conduit is used. The cast throws ClassCastException if that node
        // does not implement IOptimizedNode.
        return (IOptimizedNode) bundle.getConduitNode(bundle.getConduits().get(0));
    }

    /** The bundle's first conduit on a side, with the extract filter (slot 0) and insert filter (slot 1) given. */
    public static ConduitBlockConnection connection(ConduitBundleBlockEntity bundle, Direction side, ItemStack... filters) {
        // Two slots, matching the filter layout: extract in slot 0, insert in slot 1.
        ItemStackHandler inventory = new ItemStackHandler(2);
        for (int slot = 0; slot < filters.length; slot++) inventory.setStackInSlot(slot, filters[slot]);
        return new ConduitBlockConnection(bundle.getConduitNode(bundle.getConduits().get(0)), side, inventory);
    }

    public static ConduitConnectionPath path(ConduitBlockConnection end, PathProperty<?> property, Object limit) {
        // Map.of gives a path with exactly one property, and it rejects a null limit.
        return new ConduitConnectionPath(end, Map.of(property, limit));
    }

    public ConduitNetworkImpl network(Holder<Conduit<?, ?>> conduit) {
        // Each call builds a separate network, so a test has to keep the one it adds connections
        // to.
        return new ConduitNetworkImpl(level, List.of(conduit));
    }

    public void tick(int ticks) {
        // One server tick per loop step; tick(0) does nothing.
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    public static int count(IItemHandler handler, Item item) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // Items are matched by identity, and slots holding other items add nothing.
            if (handler.getStackInSlot(slot).getItem() == item) count += handler.getStackInSlot(slot).getCount();
        }
        return count;
    }
}
