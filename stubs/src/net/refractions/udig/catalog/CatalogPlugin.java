/* Stand-in for the GIS host's catalog plug-in: the local catalog, the service factory and logging. */
package net.refractions.udig.catalog;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

public class CatalogPlugin {
    private static CatalogPlugin plugin;
    private final ServiceFactory serviceFactory = new ServiceFactory();
    private LocalCatalog localCatalog;

    /**
     * The plug-in here is built lazily on first call; in uDig, CatalogPlugin is the bundle's
     * activator and getDefault returns the instance the framework started.
     */
    public static synchronized CatalogPlugin getDefault() {
        if (plugin == null)
            plugin = new CatalogPlugin();
        return plugin;
    }

    public synchronized LocalCatalog getLocalCatalog() {
        if (localCatalog == null)
            localCatalog = new LocalCatalog(serviceFactory,
                    Platform.getStateLocation(FrameworkUtil.getBundle(CatalogPlugin.class)).append("services.txt").toFile());
        return localCatalog;
    }

    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    public static void log(String message, Throwable t) {
        ILog log = Platform.getLog(FrameworkUtil.getBundle(CatalogPlugin.class));
        log.log(new Status(Status.ERROR, "net.refractions.udig", message == null ? "" : message, t)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
