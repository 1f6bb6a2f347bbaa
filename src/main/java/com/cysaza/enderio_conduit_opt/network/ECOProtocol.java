/*
 * Carries conduit item-extraction frequency edits and the per-player auto-insert switch between
 * client and server over the mod's network channel. For frequency, setAndSync on the client sends
 * C2SSetFreq; the server clamps the value, stores it on the item conduit side and pushes
 * S2CSyncFreq to every client tracking that chunk, which rewrites the open edit box and the
 * client-side block entity. C2SRequestFreq is answered by an S2CSyncFreq to the asking player
 * only. C2SToggleAutoInsert flips the player's capability value and replies with
 * S2CSyncAutoInsert, which sets a client static flag.
 */
package com.cysaza.enderio_conduit_opt.network;

import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.block.ConduitBlockEntity;
import com.enderio.conduits.common.conduit.type.item.ItemConduitData;
import com.enderio.conduits.common.conduit.type.item.ItemConduitType;
import com.cysaza.enderio_conduit_opt.EnderConduitOptMod;
import com.cysaza.enderio_conduit_opt.capability.ECOCapabilities;
import com.cysaza.enderio_conduit_opt.capability.IAutoInsertPref;
import com.cysaza.enderio_conduit_opt.client.ECOKeyBindings;
import com.cysaza.enderio_conduit_opt.conduit.IItemSidedFreqExt;
import com.cysaza.enderio_conduit_opt.event.ClientScreenHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 网络通信协议层
 *
 * 包含了各个数据包的内部类
 */
public class ECOProtocol {

    /**
     * Client-side entry point: the visible edit box is updated at once for immediate feedback. The
     * server's reply later overwrites it with the clamped value when position and direction still
     * match.
     */
    public static void setAndSync(BlockPos pos, Direction dir, int freq) {
        // This update does not check activePos or activeDir, so whatever edit box is active
        // receives the text.
        if (ClientScreenHandler.activeEditBox != null) {
            ClientScreenHandler.activeEditBox.m_94144_(String.valueOf(freq));
        }
        // The server clamps the value and broadcasts the result, so this call need not range-check
        // freq.
        EnderConduitOptMod.CHANNEL.sendToServer(new C2SSetFreq(pos, dir, freq));
    }

    /**
     * C2S: 设置频率
     */
    public static class C2SSetFreq {
        private final BlockPos pos;
        private final Direction dir;
        private final int freq;

        public C2SSetFreq(BlockPos p, Direction d, int f) { pos = p; dir = d; freq = f; }
        /**
         * Reads fields in the same order encode writes them: position, then direction, then int.
         * Changing one side without the other desynchronises the buffer.
         */
        public C2SSetFreq(FriendlyByteBuf buf) {
            pos = buf.m_130135_();
            dir = buf.m_130066_(Direction.class);
            freq = buf.readInt();
        }

        public void encode(FriendlyByteBuf buf) { buf.m_130064_(pos); buf.m_130068_(dir); buf.writeInt(freq); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // Packet handlers run off the main thread, so world access is deferred into
            // enqueueWork.
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                ServerLevel level = player.m_284548_();
                // Requests are ignored when the value computed from the player and the block
                // centre (each coordinate offset by 0.5) exceeds 64.0. No reply is sent in that
                // case.
                if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64.0) return;

                // Clamps to the range 1 to 200: 0 becomes 1, 500 becomes 200, and 50 stays 50.
                int safeFreq = Math.min(200, Math.max(1, freq));
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof ConduitBlockEntity conduit) {
                    ConduitType<?> activeType = ECOProtocol.getActiveItemConduitType(conduit);
                    if (activeType != null) {
                        // Only the first item conduit type in the bundle is edited. compute(dir)
                        // yields the side data for the requested face, and the frequency is stored
                        // only if that object implements IItemSidedFreqExt.
                        var data = conduit.getBundle().getNodeFor(activeType).getConduitData().castTo(ItemConduitData.class);
                        ItemConduitData.ItemSidedData sided = data.compute(dir);
                        if (sided instanceof IItemSidedFreqExt ext) {
                            ext.enderio_opt$setFreq(safeFreq);
                            conduit.m_6596_(); // 标记方块实体数据已更改，确保落盘
                        }
                    }
                }
                // The sync goes out even when no conduit side was written, because it is sent
                // after the checks rather than inside them. Every client tracking the chunk, the
                // sender included, receives the clamped value.
                EnderConduitOptMod.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(pos)),
                        new S2CSyncFreq(pos, dir, safeFreq));
            });
            // Marked handled immediately; the queued work still runs later on the main thread.
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * C2S: 请求当前频率
     */
    public static class C2SRequestFreq {
        private final BlockPos pos;
        private final Direction dir;

        public C2SRequestFreq(BlockPos p, Direction d) { pos = p; dir = d; }
        public C2SRequestFreq(FriendlyByteBuf buf) { pos = buf.m_130135_(); dir = buf.m_130066_(Direction.class); }

        public void encode(FriendlyByteBuf buf) { buf.m_130064_(pos); buf.m_130068_(dir); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                ServerLevel level = player.m_284548_();
                if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64.0) return;

                // Value reported when the block is not a conduit, has no item conduit, or its side
                // data lacks the frequency extension.
                int freq = 20;
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof ConduitBlockEntity conduit) {
                    ConduitType<?> activeType = ECOProtocol.getActiveItemConduitType(conduit);
                    if (activeType != null) {
                        var data = conduit.getBundle().getNodeFor(activeType).getConduitData().castTo(ItemConduitData.class);
                        ItemConduitData.ItemSidedData sided = data.compute(dir);
                        if (sided instanceof IItemSidedFreqExt ext) {
                            freq = ext.enderio_opt$getFreq();
                        }
                    }
                }
                // 将当前频率发回给该玩家
                EnderConduitOptMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new S2CSyncFreq(pos, dir, freq));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Scans the bundle's types and returns the first ItemConduitType instance. It returns null
     * when the bundle holds none, and all three frequency handlers skip the data step in that
     * case.
     */
    @Nullable
    private static ConduitType<?> getActiveItemConduitType(ConduitBlockEntity conduit) {
        for (ConduitType<?> type : conduit.getBundle().getTypes()) {
            if (type instanceof ItemConduitType) return type;
        }
        return null;
    }

    /**
     * S2C: 同步频率到客户端
     */
    public static class S2CSyncFreq {
        private final BlockPos pos;
        private final Direction dir;
        private final int freq;

        public S2CSyncFreq(BlockPos p, Direction d, int f) { pos = p; dir = d; freq = f; }
        /**
         * Decoding mirrors encode: position, direction, int.
         */
        public S2CSyncFreq(FriendlyByteBuf buf) { pos = buf.m_130135_(); dir = buf.m_130066_(Direction.class); freq = buf.readInt(); }

        public void encode(FriendlyByteBuf buf) { buf.m_130064_(pos); buf.m_130068_(dir); buf.writeInt(freq); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // 若正在编辑同一位置和方向的频率，更新输入框
                if (ClientScreenHandler.activeEditBox != null && pos.equals(ClientScreenHandler.activePos) && dir == ClientScreenHandler.activeDir) {
                    ClientScreenHandler.activeEditBox.m_94144_(String.valueOf(freq));
                }
                // 无论界面是否打开，都把本地的 BE 数据更新
                if (Minecraft.m_91087_().f_91073_ != null) {
                    BlockEntity be = Minecraft.m_91087_().f_91073_.m_7702_(pos);
                    if (be instanceof ConduitBlockEntity conduit) {
                        ConduitType<?> activeType = ECOProtocol.getActiveItemConduitType(conduit);
                        if (activeType != null) {
                            var data = conduit.getBundle().getNodeFor(activeType).getConduitData().castTo(ItemConduitData.class);
                            ItemConduitData.ItemSidedData sided = data.compute(dir);
                            if (sided instanceof IItemSidedFreqExt ext) {
                                // Keeps the client's copy of the side data in step with the server
                                // even when no screen is open, so later reads on the client see
                                // the synced frequency.
                                ext.enderio_opt$setFreq(freq);
                            }
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * C2S: 切换玩家的自动插入开关
     */
    public static class C2SToggleAutoInsert {
        /**
         * Carries no payload. The server toggles whatever state it holds, so two quick presses
         * return the flag to where it started.
         */
        public C2SToggleAutoInsert() {}
        public C2SToggleAutoInsert(FriendlyByteBuf buf) {}

        public void encode(FriendlyByteBuf buf) {}

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    // If the player lacks the capability, nothing changes and no reply is sent, so
                    // the client flag keeps its old value.
                    player.getCapability(ECOCapabilities.AUTO_INSERT_PREF).ifPresent(given -> {
                        IAutoInsertPref pref = (IAutoInsertPref) given;
                        // The new state is computed from the server's copy, not the client's, so
                        // the server stays authoritative and the reply corrects any client drift.
                        boolean newState = !pref.isAutoInsertEnabled();
                        pref.setAutoInsertEnabled(newState);
                        // 向玩家返回新状态
                        EnderConduitOptMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CSyncAutoInsert(newState));
                    });
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * S2C: 同步自动插入开关状态到客户端
     */
    public static class S2CSyncAutoInsert {
        private final boolean enabled;
        public S2CSyncAutoInsert(boolean enabled) { this.enabled = enabled; }
        public S2CSyncAutoInsert(FriendlyByteBuf buf) { this.enabled = buf.readBoolean(); }

        public void encode(FriendlyByteBuf buf) { buf.writeBoolean(enabled); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // Only sets the static client flag. Anything reading
                // ECOKeyBindings.clientAutoInsertEnabled sees the change after this queued task
                // runs.
                ECOKeyBindings.clientAutoInsertEnabled = enabled;
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
