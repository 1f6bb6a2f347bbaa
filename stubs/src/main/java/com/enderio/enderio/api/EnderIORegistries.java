// Stand-in for Ender IO's EnderIORegistries: the conduit type registry.
package com.enderio.enderio.api;

import com.enderio.enderio.api.conduits.ConduitType;

import net.minecraft.core.Registry;

public final class EnderIORegistries {
    public static final Registry<ConduitType<?, ?>> CONDUIT_TYPE = new Registry<>();
}
