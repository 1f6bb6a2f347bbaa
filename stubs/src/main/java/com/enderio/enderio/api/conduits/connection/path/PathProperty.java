// Stand-in for Ender IO's path properties: a named value a path between two connections carries.
package com.enderio.enderio.api.conduits.connection.path;

public record PathProperty<T>(String name) {}
