// Stand-in for Ender IO's ConnectionConfig: how a conduit connection to a block behaves.
package com.enderio.enderio.api.conduits.connection.config;

public interface ConnectionConfig {
    /** The config a side takes when it connects again after being cut. */
    default ConnectionConfig reconnected() { return this; }
}
