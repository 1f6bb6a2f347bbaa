// Stand-in for Ender IO's node data types: a kind of data a conduit node keeps, made on first use.
package com.enderio.enderio.api.conduits.network;

import java.util.function.Supplier;

public record NodeDataType<T>(Supplier<T> factory) {}
