// Stand-in for Minecraft's ServerLevel: a server world with its players, chunk tracking, block updates and tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public static final int VIEW_DISTANCE = 10;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Runnable> tickers = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel() { super(false); }

    public List<ServerPlayer> players() { return players; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    /** Runs the given work at the end of every level tick, as Ender IO does for its conduit networks. */
    public void addTicker(Runnable ticker) { tickers.add(ticker); }

    public void tick() {
        gameTime++;
        tickers.forEach(Runnable::run);
    }

    /** Sends the block entity's update packet to every player tracking the chunk. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<ClientGamePacketListener> packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        // Sent at once, not queued until later in the tick as in Minecraft.
        if (packet != null) chunkSource.chunkMap.getPlayers(new ChunkPos(pos), false).forEach(p -> p.connection.send(packet));
    }

    public class ServerChunkCache {
        public final ChunkMap chunkMap = new ChunkMap();
    }

    public class ChunkMap {
        /** Players within view distance of the chunk track it. */
        public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
            List<ServerPlayer> tracking = new ArrayList<>();
            for (ServerPlayer player : players) {
                ChunkPos at = new ChunkPos(player.blockPosition());
                if (Math.max(Math.abs(at.x() - pos.x()), Math.abs(at.z() - pos.z())) <= VIEW_DISTANCE) tracking.add(player);
            }
            return tracking;
        }
    }
}
