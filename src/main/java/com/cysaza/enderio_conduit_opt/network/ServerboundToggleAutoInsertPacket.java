/*
 * Toggles the sending player's auto-insert mode, which is stored as a per-player data attachment,
 * and tells the player the new state. The payload has no fields, so only its type ID crosses the
 * network. The handler reads the current value, negates it, stores the result and shows a
 * translated on or off message.
 */
package com.cysaza.enderio_conduit_opt.network;

import com.cysaza.enderio_conduit_opt.attachment.ConduitAttachments;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundToggleAutoInsertPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ServerboundToggleAutoInsertPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("enderio_conduit_opt", "toggle_auto_insert"));

    /**
     * A unit codec writes no bytes and decodes to this single shared instance, which works because
     * the record carries no data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundToggleAutoInsertPacket> STREAM_CODEC =
            StreamCodec.unit(new ServerboundToggleAutoInsertPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundToggleAutoInsertPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a server-side player is handled; any other context leaves the mode unchanged.
            if (ctx.player() instanceof ServerPlayer sp) {
                // 1. 获取当前状态并取反
                boolean currentState = sp.getData(ConduitAttachments.AUTO_INSERT_MODE);
                boolean newState = !currentState;

                // 2. 保存数据
                sp.setData(ConduitAttachments.AUTO_INSERT_MODE, newState);

                // 3. 发送反馈信息
                Component text = Component.translatable(newState ?
                        "message.enderio_conduit_opt.auto_insert_on" :
                        "message.enderio_conduit_opt.auto_insert_off");

                // Passing true shows the text on the action bar instead of in chat.
                sp.displayClientMessage(text, true); // true = 显示在动作条上方
            }
        });
    }
}
