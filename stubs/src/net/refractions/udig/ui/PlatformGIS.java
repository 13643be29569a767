/* Stand-in for the GIS host's display-thread and progress helpers. */
package net.refractions.udig.ui;

import java.lang.reflect.InvocationTargetException;

import net.refractions.udig.catalog.CatalogPlugin;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PlatformGIS {
    /** Runs the runnable off the display thread under a progress dialog, and returns when it ends. */
    public static void runInProgressDialog(String title, boolean inBackground, IRunnableWithProgress runnable,
            boolean cancelable) {
        Display display = Display.getDefault();
        display.syncExec(() -> {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(display.getActiveShell()) {
                protected void configureShell(Shell shell) {
                    super.configureShell(shell);
                    shell.setText(title);
                }
            };
            try {
                dialog.run(true, cancelable, runnable);
            } catch (InvocationTargetException | InterruptedException e) {
                CatalogPlugin.log(title, e);
            }
        });
    }

    /**
     * The force argument is ignored, so the runnable is always queued with asyncExec, even on the
     * display thread, where uDig's version can run it at once when asked.
     */
    public static void asyncInDisplayThread(Runnable runnable, boolean force) {
        Display.getDefault().asyncExec(runnable);
    }
}
