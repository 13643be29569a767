/*
 * Stand-in for the GIS host's local catalog. It holds the map-graphics service and the services
 * added to it, and keeps the added services' URLs in a file so they come back after a restart.
 */
package net.refractions.udig.catalog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import net.refractions.udig.mapgraphic.internal.MapGraphicService;

import org.eclipse.core.runtime.IProgressMonitor;

public class LocalCatalog {
    private final List<IResolve> services = new ArrayList<IResolve>();
    private final File store;

    LocalCatalog(ServiceFactory factory, File store) {
        this.store = store;
        services.add(new MapGraphicService());
        try {
            if (store.exists())
                for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8))
                    services.addAll(factory.createService(new URL(line)));
        } catch (IOException e) {
            CatalogPlugin.log("Could not read " + store, e); //$NON-NLS-1$
        }
    }

    public synchronized List<IResolve> members(IProgressMonitor monitor) throws IOException {
        return new ArrayList<IResolve>(services);
    }

    public synchronized void add(IService service) throws IOException {
        services.add(service);
        Files.write(store.toPath(), (service.getIdentifier() + "\n").getBytes(StandardCharsets.UTF_8), //$NON-NLS-1$
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Finds the service, or the member of a service, of the given type and identifier. */
    public <T extends IResolve> T getById(Class<T> type, URL id, IProgressMonitor monitor) {
        try {
            for (IResolve service : members(monitor)) {
                List<IResolve> candidates = new ArrayList<IResolve>();
                candidates.add(service);
                if (id.toString().startsWith(service.getIdentifier() + "#")) //$NON-NLS-1$
                    candidates.addAll(service.members(monitor));
                for (IResolve candidate : candidates)
                    if (type.isInstance(candidate) && candidate.getIdentifier().toString().equals(id.toString()))
                        return type.cast(candidate);
            }
        } catch (IOException e) {
            CatalogPlugin.log("Could not look up " + id, e); //$NON-NLS-1$
        }
        return null;
    }
}
