/* Stand-in for the GIS host's geo resource: one layer-sized resource of a service. */
package net.refractions.udig.catalog;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IGeoResource extends IResolve {
    IGeoResourceInfo getInfo(IProgressMonitor monitor) throws IOException;
}
