// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in worlds use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.ChestBlockEntity;

public final class Blocks {
    public static final Block AIR = new Block(null);
    public static final Block STONE = new Block(null);
    public static final Block REDSTONE_BLOCK = new Block(null, true);
    public static final Block CHEST = new Block(ChestBlockEntity::new);
}
