// The host's example: starts the mod as the loader does, builds the smallest world with an item conduit between two
// chests, placed by a player, and runs server ticks, printing what the loader registered and what moved.
package standin;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.connection.path.SpeedAndTickRatePair;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.network.ConduitNetworkImpl;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.init.EIOBlocks;

import java.lang.reflect.Method;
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
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Starts the mod through Loader.start, then prints the serverbound payloads and attachment types
 * it registered and, for each conduit type, whether the optimizer API reports data and what
 * maximum sleep it resolves, calling that API's static methods by reflection. It prints the server
 * config without blank or comment lines, places two chests with an item conduit between them for a
 * player, and adds a red extract connection from the conduit's west side to its east side. Over
 * 100 server ticks it prints both chests' item counts every 20 ticks.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        Loader.start();
        System.out.println("Mod " + Loader.container().getModId() + " loaded");
        PayloadRegistrar.SERVERBOUND.forEach((id, payload) -> System.out.println("  payload " + id + ", version " + payload.version()));
        NeoForgeRegistries.ATTACHMENT_TYPES.forEach(type -> System.out.println("  attachment type " + NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type)));
        // The host knows the mod only through its public API, so it asks by reflection.
        Class<?> api = Class.forName("com.cysaza.enderio_conduit_opt.api.EIOOptimizerAPI");
        Method getData = api.getMethod("getData", ConduitType.class);
        Method resolveMaxSleep = api.getMethod("resolveMaxSleep", ConduitType.class);
        for (ConduitType<?, ?> type : EnderIORegistries.CONDUIT_TYPE) {
            boolean has = getData.invoke(null, type) != null;
            System.out.println("  " + EnderIORegistries.CONDUIT_TYPE.getKey(type) + ": " + (has ? "optimizer data, max sleep " + resolveMaxSleep.invoke(null, type) : "no optimizer data"));
        }

        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        MinecraftServer server = new MinecraftServer(runDir);
        Path config = runDir.resolve("serverconfig/enderio_conduit_opt-server.toml");
        System.out.println("Server config " + config + ":");
        Files.readAllLines(config).stream().filter(line -> !line.isBlank() && !line.trim().startsWith("#")).forEach(line -> System.out.println("  " + line.trim()));

        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(level, new BlockPos(0, 64, 3), level);
        Minecraft.getInstance().connect(player.connection.client());
        BlockPos sourcePos = new BlockPos(-1, 64, 0), conduitPos = new BlockPos(0, 64, 0), targetPos = new BlockPos(1, 64, 0);
        level.setBlock(sourcePos, Blocks.CHEST.defaultBlockState());
        level.setBlock(targetPos, Blocks.CHEST.defaultBlockState());
        ItemStackHandler source = ((ChestBlockEntity) level.getBlockEntity(sourcePos)).inventory;
        ItemStackHandler target = ((ChestBlockEntity) level.getBlockEntity(targetPos)).inventory;
        source.setStackInSlot(0, new ItemStack(new Item("cobblestone", 64), 64));

        level.setBlock(conduitPos, EIOBlocks.CONDUIT_BUNDLE.defaultBlockState());
        ConduitBundleBlockEntity bundle = (ConduitBundleBlockEntity) level.getBlockEntity(conduitPos);
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
        bundle.addConduit(conduit, Direction.WEST, player);
        System.out.println("Item conduit placed by a player between two chests; west side: " + bundle.getConnectionConfig(Direction.WEST, conduit));

        ConduitBlockConnection from = new ConduitBlockConnection(bundle.getConduitNode(conduit), Direction.WEST, new ItemStackHandler(2));
        ConduitBlockConnection to = new ConduitBlockConnection(bundle.getConduitNode(conduit), Direction.EAST, new ItemStackHandler(2));
        new ConduitNetworkImpl(level, List.of(conduit)).addExtractConnection(DyeColor.RED, from,
                List.of(new ConduitConnectionPath(to, Map.of(ItemConduit.PATH_SPEED_AND_TICK_RATE, new SpeedAndTickRatePair(4, 20)))));
        for (int tick = 1; tick <= 100; tick++) {
            server.tickServer();
            if (tick % 20 == 0) System.out.println("  after " + tick + " ticks: source " + count(source) + ", target " + count(target));
        }
    }

    private static int count(IItemHandler handler) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) count += handler.getStackInSlot(slot).getCount();
        return count;
    }
}
