/* Stand-in for the GIS host's description of a geo resource. */
package net.refractions.udig.catalog;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Only title, name and CRS are kept; uDig's IGeoResourceInfo also carries bounds, description and
 * keywords.
 */
public class IGeoResourceInfo {
    private final String title;
    private final String name;
    private final CoordinateReferenceSystem crs;

    public IGeoResourceInfo(String title, String name, CoordinateReferenceSystem crs) {
        this.title = title;
        this.name = name;
        this.crs = crs;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public CoordinateReferenceSystem getCRS() {
        return crs;
    }
}
