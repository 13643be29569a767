/* Stand-in for the GIS host's layer: one resource shown on a map, with its selection as a filter. */
package net.refractions.udig.project;

import java.net.URL;

import net.refractions.udig.catalog.IGeoResource;

import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface ILayer {
    URL getID();

    String getName();

    CoordinateReferenceSystem getCRS();

    /** The selected features; Filter.EXCLUDE when none is selected. */
    Filter getFilter();

    /** The layer's resource when it can resolve to the given type, else null. */
    IGeoResource getGeoResource(Class<?> resolvable);
}
