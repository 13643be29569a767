/* Stand-in for the GIS host's layer. */
package net.refractions.udig.project.internal;

import java.io.IOException;
import java.net.URL;

import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.catalog.IGeoResourceInfo;
import net.refractions.udig.project.ILayer;
import net.refractions.udig.project.ui.ApplicationGIS;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class Layer implements ILayer {
    private final IGeoResource resource;
    private final IGeoResourceInfo info;
    private volatile Filter filter = Filter.EXCLUDE;

    public Layer(IGeoResource resource) throws IOException {
        this.resource = resource;
        info = resource.getInfo(new NullProgressMonitor());
    }

    public URL getID() {
        return resource.getIdentifier();
    }

    public String getName() {
        return info.getTitle();
    }

    public CoordinateReferenceSystem getCRS() {
        return info.getCRS();
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
        ApplicationGIS.fireChanged();
    }

    public IGeoResource getGeoResource(Class<?> resolvable) {
        return resource.canResolve(resolvable) ? resource : null;
    }
}
