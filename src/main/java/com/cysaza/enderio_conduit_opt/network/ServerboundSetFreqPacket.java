/*
 * Carries one side's tuning for a conduit bundle (a tick frequency and two flags) from client to
 * server and applies it to the block entity at the given position. The codec and the record agree
 * on field order, and handle does all its work inside enqueueWork: it checks the player's reach,
 * clamps the frequency, writes the three settings for that side, calls resetPenalty for that side
 * on each optimized conduit node, then marks the block entity changed and pushes its update packet
 * to the players tracking its chunk.
 */
package com.cysaza.enderio_conduit_opt.network;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundSetFreqPacket(
        BlockPos pos,
        Direction side,
        int freq,
        boolean isMathSplit,
        boolean sleepOff
) implements CustomPacketPayload {

    /**
     * The registry ID must be the same on client and server, or the payload cannot be matched to
     * this type.
     */
    public static final Type<ServerboundSetFreqPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("enderio_conduit_opt", "set_freq"));

    /**
     * The fields go on the wire in the order listed here and are passed to the record constructor
     * in that order, so any reordering must match the record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSetFreqPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ServerboundSetFreqPacket::pos,
            Direction.STREAM_CODEC, ServerboundSetFreqPacket::side,
            ByteBufCodecs.INT, ServerboundSetFreqPacket::freq,
            ByteBufCodecs.BOOL, ServerboundSetFreqPacket::isMathSplit,
            ByteBufCodecs.BOOL, ServerboundSetFreqPacket::sleepOff,
            ServerboundSetFreqPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundSetFreqPacket msg, IPayloadContext ctx) {
        // The world is touched only inside enqueueWork, which runs the task on the main thread and
        // not on the network thread.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                Level level = sp.level();
                // distSqr is compared with 144 (12 squared), so a target more than 12 blocks from
                // the player's block position, or in an unloaded area, makes the packet do
                // nothing.
                if (sp.blockPosition().distSqr(msg.pos()) > 12 * 12 || !level.isLoaded(msg.pos())) {
                    return;
                }

                BlockEntity be = level.getBlockEntity(msg.pos());
                if (be instanceof IOptimizedNode optBundle) {
                    // 1. 设置基本属性
                    int freq = msg.freq();
                    // 简单的范围保护
                    if (freq < 1) freq = 1;
                    // This keeps the value within 1 to 200 whatever the client sent; 0 or a
                    // negative number becomes 1, and 500 becomes 200.
                    if (freq > 200) freq = 200;

                    optBundle.setCustomFreq(msg.side(), freq);
                    optBundle.setMathSplit(msg.side(), msg.isMathSplit());
                    optBundle.setSleepDisabled(msg.side(), msg.sleepOff());

                    // 2. 强制重置故障计数
                    // 当玩家修改设置后，之前的惩罚不应该继续累积
                    if (be instanceof ConduitBundleBlockEntity bundle) {
                        // Only conduit nodes that implement IOptimizedNode are reset, and only for
                        // the side named in the packet; other nodes are skipped.
                        for (Holder<Conduit<?, ?>> c : bundle.getConduits()) {
                            if (bundle.getConduitNode(c) instanceof IOptimizedNode optNode) {
                                optNode.resetPenalty(msg.side());
                            }
                        }
                    }

                    // 3. 标记脏并同步
                    be.setChanged();
                    if (level instanceof ServerLevel serverLevel) {
                        // 强制发包
                        Packet<ClientGamePacketListener> packet = be.getUpdatePacket();
                        // If getUpdatePacket returns null, the change is marked for saving but
                        // nothing is sent at once.
                        if (packet != null) {
                            // With false, getPlayers returns the players tracking this chunk, not
                            // only those at the edge of their view distance.
                            serverLevel.getChunkSource().chunkMap.getPlayers(new ChunkPos(msg.pos()), false)
                                    .forEach(p -> p.connection.send(packet));
                        }
                    }
                }
            }
        });
    }
}
