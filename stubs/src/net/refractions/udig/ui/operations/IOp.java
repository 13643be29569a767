/* Stand-in for the GIS host's operation: run on the element selected when it is chosen from a menu. */
package net.refractions.udig.ui.operations;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public interface IOp {
    void op(Display display, Object target, IProgressMonitor monitor) throws Exception;
}
