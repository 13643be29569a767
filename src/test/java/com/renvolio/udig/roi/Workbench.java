/*
 * Static helpers that drive the running workbench from a non-UI thread. sync runs a task on the UI
 * thread and rethrows what it threw, and waitFor polls a condition through sync. The other helpers
 * read the view's tree, set up the sample layer and regions, run context-menu operations, wait for
 * jobs by name, and answer dialogs. They block on the UI thread, so they must never be called from
 * it.
 */
package com.renvolio.udig.roi;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.refractions.udig.catalog.IResolve;
import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;
import net.refractions.udig.internal.ui.UiPlugin;
import net.refractions.udig.project.ILayer;
import net.refractions.udig.project.internal.Layer;
import net.refractions.udig.project.ui.ApplicationGIS;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.opengis.filter.Filter;

import com.renvolio.udig.roi.internal.RegionOfInterest;
import com.renvolio.udig.roi.internal.RegionOfInterestUtils;
import com.renvolio.udig.roi.view.RegionOfInterestView;

/** Drives the running workbench from the test thread, as a user would. */
final class Workbench {
    @SuppressWarnings("unchecked")
    static <T> T sync(Callable<T> task) {
        // A lambda cannot assign locals, so slot 0 carries the result and slot 1 carries anything
        // the task threw.
        Object[] result = new Object[2];
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = task.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        if (result[1] != null)
            throw new AssertionError(result[1]);
        return (T) result[0];
    }

    static void waitFor(String what, Callable<Boolean> condition) throws InterruptedException {
        // 300 checks 100 ms apart: about 30 seconds before the wait fails.
        for (int i = 0; i < 300; i++, Thread.sleep(100))
            if (sync(condition))
                return;
        fail("Timed out waiting for " + what);
    }

    static RegionOfInterestView view() {
        // Gives null if the view is not open in the active page.
        return sync(() -> (RegionOfInterestView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView(RegionOfInterestView.VIEW_ID));
    }

    static List<RegionOfInterest> regions() {
        return sync(() -> {
            List<RegionOfInterest> regions = new ArrayList<RegionOfInterest>();
            // Each top-level tree item's data is a region, read in tree order.
            for (TreeItem item : view().getTreeviewer().getTree().getItems())
                regions.add((RegionOfInterest) item.getData());
            return regions;
        });
    }

    /** The layer of stubs/sample.wkt with the given features (1 to 3) selected, as a box drag on the map does. */
    static Layer sampleLayer(String... selected) {
        for (ILayer layer : ApplicationGIS.getActiveMap().getMapLayers())
            if (layer.getName().equals("sample")) {
                List<String> ids = new ArrayList<String>();
                for (String number : selected)
                    ids.add("sample." + number);
                ((Layer) layer).setFilter(ids.isEmpty() ? Filter.EXCLUDE
                        : feature -> ids.contains(((org.opengis.feature.simple.SimpleFeature) feature).getID()));
                return (Layer) layer;
            }
        throw new AssertionError("no sample layer");
    }

    /** A region over sample features 1 and 2 with every tile set, put in the view as Add does. */
    static RegionOfInterest addRegion() throws Exception {
        // Builds the region directly with every tile set in the catalog, without running the Add
        // operation or its dialog, and adds it under the viewer's input.
        Layer layer = sampleLayer("1", "2");
        List<WMSCGeoResourceImpl> tileSets = new ArrayList<WMSCGeoResourceImpl>();
        for (IResolve tileSet : RegionOfInterestUtils.getWMSCTileSetsFromCatalog())
            tileSets.add((WMSCGeoResourceImpl) tileSet);
        RegionOfInterest region = new RegionOfInterest("sample", RegionOfInterestUtils.toGeometry(layer),
                layer.getCRS(), tileSets);
        sync(() -> {
            view().getTreeviewer().add(view().getTreeviewer().getInput(), region);
            return null;
        });
        return region;
    }

    static void removeRegions() {
        // regions() is a snapshot taken first, so removing items while looping does not disturb
        // the loop.
        for (RegionOfInterest region : regions())
            sync(() -> {
                view().getTreeviewer().remove(region);
                return null;
            });
    }

    /** Chooses the named operation from the operations menu of the target. */
    static void runOp(Object target, String name) {
        sync(() -> {
            // Runs every action in the operation context menu whose text matches the name. If
            // nothing matches, nothing happens and no error is raised.
            for (IContributionItem item : UiPlugin.getDefault().getOperationMenuFactory()
                    .getContextMenu(new StructuredSelection(target)).getItems())
                if (((ActionContributionItem) item).getAction().getText().equals(name))
                    ((ActionContributionItem) item).getAction().run();
            return null;
        });
    }

    static void waitForJob(String name) throws InterruptedException {
        // Returns as soon as the job manager reports no job with this name.
        waitFor(name, () -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals(name)));
    }

    /** Ticks all or none of the tile set dialog's items, then presses OK or cancels. */
    static void answerTileSetDialog(boolean tickAll, int returnCode) throws InterruptedException {
        waitFor("the tile set dialog", () -> dialog() != null);
        sync(() -> {
            Shell shell = dialog();
            List<Control> controls = all(shell);
            // List.sort is stable, so the buttons move to the end while the other controls keep
            // their order. The table is therefore ticked before OK or Cancel is pressed.
            controls.sort((a, b) -> Boolean.compare(a instanceof Button, b instanceof Button)); // buttons last
            for (Control control : controls) {
                if (control instanceof Table)
                    for (TableItem item : ((Table) control).getItems())
                        item.setChecked(tickAll);
                if (control instanceof Button && ((Button) control).getText()
                        .equals(returnCode == Window.OK ? "OK" : "Cancel"))
                    control.notifyListeners(SWT.Selection, new Event());
                // Pressing OK or Cancel disposes the shell, so the loop stops before touching
                // disposed controls.
                if (shell.isDisposed())
                    break;
            }
            return null;
        });
    }

    private static Shell dialog() {
        // The tile set dialog is the visible shell whose data is a ListSelectionDialog.
        for (Shell shell : Display.getDefault().getShells())
            if (shell.getData() instanceof ListSelectionDialog && shell.isVisible())
                return shell;
        return null;
    }

    static List<Control> all(Control control) {
        // Lists the control and then, recursively, each child's subtree, parents before their
        // children.
        List<Control> controls = new ArrayList<Control>();
        controls.add(control);
        if (control instanceof org.eclipse.swt.widgets.Composite)
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren())
                controls.addAll(all(child));
        return controls;
    }

    /** Puts the path on the clipboard for the native folder dialog, which has no SWT shell. */
    static void copy(String path) {
        sync(() -> {
            new Clipboard(Display.getDefault()).setContents(new Object[] { path },
                    new Transfer[] { TextTransfer.getInstance() });
            return null;
        });
    }

    /** Answers the native folder dialog through SWT's event posting: the copied path and Enter, or Escape. */
    static void answerFolderDialog(boolean cancel) throws InterruptedException {
        // Gives the native dialog time to open before any input is posted; there is no check that
        // it did.
        Thread.sleep(3000);
        Display display = Display.getDefault();
        Event move = new Event();
        move.type = SWT.MouseMove;
        move.x = 500;
        move.y = 300;
        display.post(move);
        if (cancel) {
            key(display, 0, SWT.ESC, '\0');
            return;
        }
        key(display, SWT.ALT, SWT.HOME, '\0'); // leaves the Recent list, where a typed folder cannot be chosen
        key(display, SWT.CTRL, 0, 'l');
        key(display, SWT.CTRL, 0, 'v'); // typed keys would race the dialog's completion
        // Gives the dialog time to take the pasted path before Enter is pressed.
        Thread.sleep(1500);
        key(display, 0, SWT.CR, '\0');
    }

    private static void key(Display display, int modifier, int keyCode, char character) throws InterruptedException {
        Event event = new Event();
        // The modifier's down and up events wrap the key's own down and up. Modifier 0 means no
        // modifier events are posted.
        event.keyCode = modifier;
        event.type = SWT.KeyDown;
        if (modifier != 0)
            display.post(event);
        Event key = new Event();
        key.keyCode = keyCode;
        key.character = character;
        key.type = SWT.KeyDown;
        display.post(key);
        key.type = SWT.KeyUp;
        display.post(key);
        event.type = SWT.KeyUp;
        if (modifier != 0)
            display.post(event);
        // A short pause after each keystroke, so consecutive keys are posted separately.
        Thread.sleep(80);
    }
}
