package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.enderio.content.conduits.menu.ConduitMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Helper Accessor: Used to get the BlockPos and Direction from within the Screen.
 */
@Mixin(value = ConduitMenu.class, remap = false)
public interface ConduitMenuAccessor {
    /**
     * Exposes the menu's private position and side so the screen can find the matching block
     * entity and face.
     */
    @Accessor("pos")
    BlockPos getPos();

    @Accessor("side")
    Direction getSide();
}
