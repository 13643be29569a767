/* Stand-in for the GIS host's content provider over a list of catalog handles. */
package net.refractions.udig.catalog.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class ResolveContentProvider implements IStructuredContentProvider {
    public Object[] getElements(Object input) {
        return ((List<?>) input).toArray();
    }
}
