// Stand-in for Minecraft's Player: a player at a position in a level, with attachments.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class Player extends AttachmentHolder {
    private final Level level;
    private BlockPos position;

    public Player(Level level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public Level level() { return level; }

    public BlockPos blockPosition() { return position; }

    public void setPos(BlockPos position) { this.position = position; }

    /** A client's own player shows nothing by itself; the server player sends the message to its client. */
    public void displayClientMessage(Component message, boolean overlay) {}
}
