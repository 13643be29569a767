/*
 * Stand-in for the GIS host's WMS-C tile set: a grid of tiles whose origin is the lower-left
 * corner of its bounding box, one grid for each resolution.
 */
package net.refractions.udig.catalog.wmsc.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.sis.referencing.CRS;
import org.apache.sis.referencing.crs.AbstractCRS;
import org.apache.sis.referencing.cs.AxesConvention;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import com.vividsolutions.jts.geom.Envelope;

public class TileSet {
    private final TiledWebMapServer server;
    private final String srs, format, layers, title;
    private final CoordinateReferenceSystem crs;
    private final Envelope bounds;
    private final double[] resolutions;
    private final int width, height;

    TileSet(TiledWebMapServer server, String srs, Envelope bounds, double[] resolutions, int width, int height,
            String format, String layers, String title) throws IOException {
        this.server = server;
        this.srs = srs;
        this.bounds = bounds;
        this.resolutions = resolutions;
        this.width = width;
        this.height = height;
        this.format = format;
        this.layers = layers;
        this.title = title;
        try {
            crs = AbstractCRS.castOrCopy(CRS.forCode(srs)).forConvention(AxesConvention.RIGHT_HANDED);
        } catch (FactoryException e) {
            throw new IOException(e);
        }
    }

    /** The part of the box inside this tile set's bounds; empty when they do not meet. */
    public List<Envelope> getBoundsListForZoom(Envelope box, double resolution) {
        List<Envelope> list = new ArrayList<Envelope>();
        Envelope inside = bounds.intersection(box);
        if (!inside.isNull())
            list.add(inside);
        return list;
    }

    /** The tiles of the grid at this resolution that cover the box, keyed by their ids. */
    public Map<String, Tile> getTilesFromZoom(Envelope box, double resolution) {
        Map<String, Tile> tiles = new HashMap<String, Tile>();
        int zoom = 0;
        while (zoom < resolutions.length - 1 && resolutions[zoom] != resolution)
            zoom++;
        double w = resolution * width, h = resolution * height;
        int firstCol = (int) Math.floor((box.getMinX() - bounds.getMinX()) / w);
        int firstRow = (int) Math.floor((box.getMinY() - bounds.getMinY()) / h);
        double colEnd = Math.ceil((box.getMaxX() - bounds.getMinX()) / w);
        double rowEnd = Math.ceil((box.getMaxY() - bounds.getMinY()) / h);
        for (int col = Math.max(0, firstCol); col < colEnd; col++) {
            for (int row = Math.max(0, firstRow); row < rowEnd; row++) {
                Envelope tileBox = new Envelope(bounds.getMinX() + col * w, bounds.getMinX() + (col + 1) * w,
                        bounds.getMinY() + row * h, bounds.getMinY() + (row + 1) * h);
                Tile tile = new Tile(this, layers + "/" + srs + "/" + zoom + "/" + col + "_" + row, col + "_" + row, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                        tileBox);
                tiles.put(tile.getId(), tile);
            }
        }
        return tiles;
    }

    public TiledWebMapServer getServer() {
        return server;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    public String getSRS() {
        return srs;
    }

    public double[] getResolutions() {
        return resolutions;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }

    public String getLayers() {
        return layers;
    }

    public String getTitle() {
        return title;
    }
}
