/* Stand-in for the GIS host's WMS-C utilities: fills the disk cache with a shape's tiles. */
package net.refractions.udig.catalog.wmsc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.refractions.udig.catalog.wmsc.server.Tile;
import net.refractions.udig.catalog.wmsc.server.TileRangeOnDisk;
import net.refractions.udig.catalog.wmsc.server.TileSet;
import net.refractions.udig.catalog.wmsc.server.TileWorkerQueue;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.geotools.geometry.jts.JTS;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

public class WMSCTileUtils {
    /** Puts every tile that intersects the shape (in the tile set's CRS), at every resolution, in the disk cache. */
    public static void preloadAllTilesOnDisk(TileSet tileSet, Geometry shape) throws InterruptedException {
        TileWorkerQueue requestQueue = new TileWorkerQueue(), writeQueue = new TileWorkerQueue();
        try {
            for (double resolution : tileSet.getResolutions()) {
                for (Envelope box : tileSet.getBoundsListForZoom(shape.getEnvelopeInternal(), resolution)) {
                    Map<String, Tile> tiles = new HashMap<String, Tile>();
                    for (Tile tile : tileSet.getTilesFromZoom(box, resolution).values())
                        if (shape.intersects(JTS.toGeometry(tile.getBounds())))
                            tiles.put(tile.getId(), tile);
                    CountDownLatch done = new CountDownLatch(tiles.size());
                    TileRangeOnDisk range = new TileRangeOnDisk(tileSet.getServer(), tileSet, box, tiles, requestQueue,
                            writeQueue);
                    range.addListener(tile -> done.countDown());
                    range.loadTiles(new NullProgressMonitor());
                    done.await();
                }
            }
        } finally {
            requestQueue.dispose();
            writeQueue.dispose();
        }
    }
}
