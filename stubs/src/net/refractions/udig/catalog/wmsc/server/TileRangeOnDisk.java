/*
 * Stand-in for the GIS host's disk-cached tile range. Each tile is read from the disk cache
 * (folder: system property wmsc.cache) or else fetched from the server and written to the cache;
 * listeners hear of every tile once it is ready, failed ones too, so that no wait hangs.
 */
package net.refractions.udig.catalog.wmsc.server;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import net.refractions.udig.catalog.CatalogPlugin;

import org.eclipse.core.runtime.IProgressMonitor;

import com.vividsolutions.jts.geom.Envelope;

public class TileRangeOnDisk {
    private final TiledWebMapServer server;
    private final Map<String, Tile> tiles;
    private final TileWorkerQueue requestQueue, writeQueue;
    private final List<TileListener> listeners = new CopyOnWriteArrayList<TileListener>();

    public TileRangeOnDisk(TiledWebMapServer server, TileSet tileSet, Envelope bounds, Map<String, Tile> tiles,
            TileWorkerQueue requestQueue, TileWorkerQueue writeQueue) {
        this.server = server;
        this.tiles = new HashMap<String, Tile>(tiles);
        this.requestQueue = requestQueue;
        this.writeQueue = writeQueue;
    }

    public void addListener(TileListener listener) {
        listeners.add(listener);
    }

    public int getTileCount() {
        return tiles.size();
    }

    private static File getCacheFile(Tile tile) {
        String folder = System.getProperty("wmsc.cache", System.getProperty("java.io.tmpdir") + "/wmsc-cache"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return new File(folder, tile.getId().replace(':', '_') + ".png"); //$NON-NLS-1$
    }

    public void loadTiles(IProgressMonitor monitor) {
        for (Tile tile : tiles.values())
            requestQueue.execute(() -> load(tile));
    }

    private void load(Tile tile) {
        File file = getCacheFile(tile);
        try {
            if (tile.getBufferedImage() == null && file.exists())
                tile.setBufferedImage(ImageIO.read(file));
            if (tile.getBufferedImage() == null) {
                BufferedImage image = server.getMap(tile.getTileSet(), tile.getBounds());
                writeQueue.execute(() -> {
                    try {
                        file.getParentFile().mkdirs();
                        ImageIO.write(image, "png", file); //$NON-NLS-1$
                    } catch (IOException e) {
                        CatalogPlugin.log("Could not cache " + file, e); //$NON-NLS-1$
                    }
                    tile.setBufferedImage(image);
                    notifyListeners(tile);
                });
                return;
            }
        } catch (IOException e) {
            CatalogPlugin.log("Could not load tile " + tile.getId(), e); //$NON-NLS-1$
        }
        notifyListeners(tile);
    }

    private void notifyListeners(Tile tile) {
        for (TileListener listener : listeners)
            listener.notifyTileReady(tile);
    }
}
