// Stand-in for Ender IO's EnderIOAPI: ids in Ender IO's namespace.
package com.enderio.enderio.api;

import net.minecraft.resources.ResourceLocation;

public final class EnderIOAPI {
    public static ResourceLocation rl(String path) { return ResourceLocation.fromNamespaceAndPath("enderio", path); }
}
