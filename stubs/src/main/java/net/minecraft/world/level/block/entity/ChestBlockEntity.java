// Stand-in for Minecraft's ChestBlockEntity: 27 slots, reachable as an item handler from every side.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ChestBlockEntity extends BlockEntity {
    public final ItemStackHandler inventory = new ItemStackHandler(27);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        expose(Capabilities.ItemHandler.BLOCK, inventory);
    }
}
