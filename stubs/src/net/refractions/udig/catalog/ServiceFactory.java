/* Stand-in for the GIS host's service factory: makes service handles from URLs without contacting them. */
package net.refractions.udig.catalog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.refractions.udig.catalog.internal.wmsc.WMSCServiceImpl;

public class ServiceFactory {
    public List<IService> createService(URL url) {
        List<IService> services = new ArrayList<IService>();
        String query = String.valueOf(url.getQuery()).toUpperCase();
        if (query.contains("TILED=TRUE")) //$NON-NLS-1$
            services.add(new WMSCServiceImpl(url));
        else if (query.contains("SERVICE=WFS")) //$NON-NLS-1$
            services.add(new WFSService(url));
        return services;
    }

    /** A WFS service handle; nothing here reads its features. */
    static final class WFSService implements IService {
        private final URL url;

        WFSService(URL url) {
            this.url = url;
        }

        public URL getIdentifier() {
            return url;
        }
    }
}
