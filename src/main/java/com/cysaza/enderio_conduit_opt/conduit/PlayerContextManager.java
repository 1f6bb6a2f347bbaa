/*
 * Per-thread slot holding a Player, shared through the static CURRENT_PLAYER.
 */
package com.cysaza.enderio_conduit_opt.conduit;

import net.minecraft.world.entity.player.Player;

public class PlayerContextManager {
    public static final ThreadLocal<Player> CURRENT_PLAYER = new ThreadLocal<>();
}
