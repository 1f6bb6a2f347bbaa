// Stand-in for Ender IO's EIOBlocks and EIOItems: the conduit bundle block and the conduit item.
package com.enderio.enderio.init;

import com.enderio.enderio.content.conduits.bundle.ConduitBlockItem;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlock;

public final class EIOBlocks {
    public static final ConduitBundleBlock CONDUIT_BUNDLE = new ConduitBundleBlock();
    public static final ConduitBlockItem CONDUIT_ITEM = new ConduitBlockItem();
}
