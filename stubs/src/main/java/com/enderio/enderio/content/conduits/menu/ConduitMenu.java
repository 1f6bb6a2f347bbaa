// Stand-in for Ender IO's ConduitMenu: the conduit screen's menu for one conduit on one side of a bundle.
package com.enderio.enderio.content.conduits.menu;

import com.enderio.enderio.api.conduits.Conduit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ConduitMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    private final Direction side;
    private final Holder<Conduit<?, ?>> conduit;

    public ConduitMenu(BlockPos pos, Direction side, Holder<Conduit<?, ?>> conduit) {
        this.pos = pos;
        this.side = side;
        this.conduit = conduit;
    }

    public Holder<Conduit<?, ?>> getConduit() { return conduit; }
}
