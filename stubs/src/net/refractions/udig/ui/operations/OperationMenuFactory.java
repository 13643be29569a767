/*
 * Stand-in for the GIS host's operation menus: the operations registered on the extension point
 * net.refractions.udig.operation whose target class fits the selected element. A chosen operation
 * runs in a job, off the display thread.
 */
package net.refractions.udig.ui.operations;

import net.refractions.udig.catalog.CatalogPlugin;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

public class OperationMenuFactory {
    public MenuManager getContextMenu(ISelection selection) {
        MenuManager menu = new MenuManager("Operations"); //$NON-NLS-1$
        Object target = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("net.refractions.udig.operation")) { //$NON-NLS-1$
            if (target != null && fits(element, target))
                menu.add(new Action(element.getAttribute("name")) { //$NON-NLS-1$
                    public void run() {
                        schedule(element, target, Display.getCurrent());
                    }
                });
        }
        return menu;
    }

    private static boolean fits(IConfigurationElement element, Object target) {
        try {
            return Platform.getBundle(element.getContributor().getName())
                    .loadClass(element.getAttribute("targetClass")).isInstance(target); //$NON-NLS-1$
        } catch (ClassNotFoundException e) {
            CatalogPlugin.log(null, e);
            return false;
        }
    }

    private static void schedule(IConfigurationElement element, Object target, Display display) {
        new Job(element.getAttribute("name")) { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    ((IOp) element.createExecutableExtension("class")).op(display, target, monitor); //$NON-NLS-1$
                } catch (Exception e) {
                    CatalogPlugin.log(getName(), e);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }
}
