// Stand-in for Minecraft's BlockHitResult: where the crosshair meets a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public record BlockHitResult(Vec3 location, BlockPos blockPos) {
    public Vec3 getLocation() { return location; }

    public BlockPos getBlockPos() { return blockPos; }
}
