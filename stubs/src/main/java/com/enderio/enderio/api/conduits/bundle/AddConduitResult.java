// Stand-in for Ender IO's AddConduitResult: whether a conduit went into a bundle.
package com.enderio.enderio.api.conduits.bundle;

public enum AddConduitResult {
    INSERTED, BLOCKED
}
