/* Stand-in for the GIS host's WMS-C tile: its place in the grid, its box and, once loaded, its image. */
package net.refractions.udig.catalog.wmsc.server;

import java.awt.image.BufferedImage;

import com.vividsolutions.jts.geom.Envelope;

public class Tile implements Comparable<Tile> {
    private final TileSet tileSet;
    private final String id, position;
    private final Envelope bounds;
    private final Object lock = new Object();
    private volatile BufferedImage image;

    Tile(TileSet tileSet, String id, String position, Envelope bounds) {
        this.tileSet = tileSet;
        this.id = id;
        this.position = position;
        this.bounds = bounds;
    }

    public String getId() {
        return id;
    }

    /** The column and row in the grid, as col_row. */
    public String getPosition() {
        return position;
    }

    public Envelope getBounds() {
        return bounds;
    }

    public TileSet getTileSet() {
        return tileSet;
    }

    public BufferedImage getBufferedImage() {
        return image;
    }

    void setBufferedImage(BufferedImage image) {
        synchronized (lock) {
            this.image = image;
        }
    }

    public Object getTileLock() {
        return lock;
    }

    public int compareTo(Tile other) {
        return id.compareTo(other.id);
    }
}
