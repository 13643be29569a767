/* Stand-in for the GIS host's tile listener: told of each tile of a range once it is loaded or has failed. */
package net.refractions.udig.catalog.wmsc.server;

public interface TileListener {
    void notifyTileReady(Tile tile);
}
