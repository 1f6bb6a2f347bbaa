// Stand-in for Ender IO's IConduitNodeAttachment: what a conduit node is attached to (its bundle).
package com.enderio.enderio.content.conduits.network;

public interface IConduitNodeAttachment {}
