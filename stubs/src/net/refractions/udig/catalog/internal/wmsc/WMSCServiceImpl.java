/* Stand-in for the GIS host's WMS-C service: its members are the server's tile sets. */
package net.refractions.udig.catalog.internal.wmsc;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.refractions.udig.catalog.IResolve;
import net.refractions.udig.catalog.IService;
import net.refractions.udig.catalog.wmsc.server.TileSet;
import net.refractions.udig.catalog.wmsc.server.TiledWebMapServer;

import org.eclipse.core.runtime.IProgressMonitor;

public class WMSCServiceImpl implements IService {
    private final URL url;
    private final TiledWebMapServer server;
    private List<IResolve> members;

    public WMSCServiceImpl(URL url) {
        this.url = url;
        server = new TiledWebMapServer(url);
    }

    public URL getIdentifier() {
        return url;
    }

    public boolean canResolve(Class<?> adaptee) {
        return adaptee == TiledWebMapServer.class || IService.super.canResolve(adaptee);
    }

    public <T> T resolve(Class<T> adaptee, IProgressMonitor monitor) throws IOException {
        return adaptee == TiledWebMapServer.class ? adaptee.cast(server) : IService.super.resolve(adaptee, monitor);
    }

    public synchronized List<IResolve> members(IProgressMonitor monitor) throws IOException {
        if (members == null) {
            List<IResolve> list = new ArrayList<IResolve>();
            for (TileSet tileSet : server.getTileSets())
                list.add(new WMSCGeoResourceImpl(this, tileSet));
            members = list;
        }
        return members;
    }
}
