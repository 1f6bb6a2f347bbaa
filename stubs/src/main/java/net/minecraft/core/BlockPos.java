// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public record BlockPos(int x, int y, int z) {
    /**
     * Writes three ints; the game packs the position into one long.
     */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeInt(p.x).writeInt(p.y).writeInt(p.z), buf -> new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()));

    public BlockPos relative(Direction dir) {
        return new BlockPos(x + dir.getStepX(), y + dir.getStepY(), z + dir.getStepZ());
    }

    public double distSqr(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
