/* Stand-in for the GIS host's catalog handle: anything in the catalog that resolves to other objects. */
package net.refractions.udig.catalog;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IResolve {
    URL getIdentifier();

    default boolean canResolve(Class<?> adaptee) {
        return adaptee.isInstance(this);
    }

    default <T> T resolve(Class<T> adaptee, IProgressMonitor monitor) throws IOException {
        return adaptee.isInstance(this) ? adaptee.cast(this) : null;
    }

    default List<IResolve> members(IProgressMonitor monitor) throws IOException {
        return Collections.emptyList();
    }
}
