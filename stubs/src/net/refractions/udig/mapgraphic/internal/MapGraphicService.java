/* Stand-in for the GIS host's map-graphics service: one resource for each registered map graphic. */
package net.refractions.udig.mapgraphic.internal;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.refractions.udig.catalog.IResolve;
import net.refractions.udig.catalog.IService;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class MapGraphicService implements IService {
    static final String ID = "file:/mapgraphic"; //$NON-NLS-1$

    public URL getIdentifier() {
        try {
            return new URL(ID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<IResolve> members(IProgressMonitor monitor) throws IOException {
        List<IResolve> members = new ArrayList<IResolve>();
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("net.refractions.udig.mapgraphic")) //$NON-NLS-1$
            members.add(new MapGraphicResource(this, element));
        return members;
    }
}
