// Stand-in for Ender IO's ConduitScreen: the screen that configures one conduit side.
package com.enderio.enderio.client.content.conduits.gui;

import com.enderio.enderio.content.conduits.menu.ConduitMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class ConduitScreen extends AbstractContainerScreen<ConduitMenu> {
    public ConduitScreen(ConduitMenu menu) { super(menu); }
}
