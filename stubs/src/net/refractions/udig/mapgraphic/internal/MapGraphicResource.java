/* Stand-in for the GIS host's map-graphic resource: resolves to a new instance of its map graphic. */
package net.refractions.udig.mapgraphic.internal;

import java.io.IOException;
import java.net.URL;

import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.catalog.IGeoResourceInfo;
import net.refractions.udig.mapgraphic.MapGraphic;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

public class MapGraphicResource implements IGeoResource {
    private final MapGraphicService service;
    private final IConfigurationElement element;
    private final URL id;

    MapGraphicResource(MapGraphicService service, IConfigurationElement element) throws IOException {
        this.service = service;
        this.element = element;
        id = new URL(MapGraphicService.ID + "#" + element.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public URL getIdentifier() {
        return id;
    }

    public IGeoResourceInfo getInfo(IProgressMonitor monitor) {
        return new IGeoResourceInfo(element.getAttribute("name"), element.getAttribute("id"), null); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean canResolve(Class<?> adaptee) {
        return adaptee == MapGraphic.class || IGeoResource.super.canResolve(adaptee);
    }

    public <T> T resolve(Class<T> adaptee, IProgressMonitor monitor) throws IOException {
        if (adaptee.isInstance(service))
            return adaptee.cast(service);
        if (adaptee != MapGraphic.class)
            return IGeoResource.super.resolve(adaptee, monitor);
        try {
            return adaptee.cast(element.createExecutableExtension("class")); //$NON-NLS-1$
        } catch (CoreException e) {
            throw new IOException(e);
        }
    }
}
