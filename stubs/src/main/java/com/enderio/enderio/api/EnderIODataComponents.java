// Stand-in for Ender IO's EnderIODataComponents: the conduit a conduit item stack places.
package com.enderio.enderio.api;

import com.enderio.enderio.api.conduits.Conduit;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;

public final class EnderIODataComponents {
    public static final DataComponentType<Holder<Conduit<?, ?>>> CONDUIT = new DataComponentType<>("enderio:conduit");
}
