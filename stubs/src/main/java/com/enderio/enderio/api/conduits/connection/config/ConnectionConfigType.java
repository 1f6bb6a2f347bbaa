// Stand-in for Ender IO's connection config types: the class a conduit's connection configs have.
package com.enderio.enderio.api.conduits.connection.config;

public record ConnectionConfigType<T extends ConnectionConfig>(Class<T> configClass) {}
