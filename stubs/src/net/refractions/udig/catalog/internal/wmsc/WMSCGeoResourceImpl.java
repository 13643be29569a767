/* Stand-in for the GIS host's WMS-C geo resource: one tile set of a WMS-C service. */
package net.refractions.udig.catalog.internal.wmsc;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.catalog.IGeoResourceInfo;
import net.refractions.udig.catalog.IService;
import net.refractions.udig.catalog.wmsc.server.TileSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class WMSCGeoResourceImpl implements IGeoResource {
    private final IService service;
    private final TileSet tileSet;
    private final URL id;

    public WMSCGeoResourceImpl(IService service, TileSet tileSet) throws MalformedURLException {
        this.service = service;
        this.tileSet = tileSet;
        id = new URL(service.getIdentifier() + "#" + tileSet.getLayers() + "_" + tileSet.getSRS()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public URL getIdentifier() {
        return id;
    }

    public URL getID() {
        return id;
    }

    public TileSet getTileSet() {
        return tileSet;
    }

    public IGeoResourceInfo getInfo(IProgressMonitor monitor) throws IOException {
        return new IGeoResourceInfo(tileSet.getTitle(), tileSet.getLayers(), tileSet.getCoordinateReferenceSystem());
    }

    public <T> T resolve(Class<T> adaptee, IProgressMonitor monitor) throws IOException {
        return adaptee.isInstance(service) ? adaptee.cast(service) : IGeoResource.super.resolve(adaptee, monitor);
    }
}
