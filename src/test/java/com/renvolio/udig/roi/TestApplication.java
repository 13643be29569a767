/*
 * Starts the stubbed host application with its arguments as usual, but runs the test suite on a
 * background thread once the workbench has started. The JUnit failure count then decides the exit
 * code. The test thread closes the workbench when done, and halts the JVM if the workbench has not
 * closed within a minute.
 */
package com.renvolio.udig.roi;

import net.refractions.udig.app.Application;
import net.refractions.udig.project.ILayer;
import net.refractions.udig.project.ui.ApplicationGIS;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import com.renvolio.udig.roi.view.RegionOfInterestMapGraphic;

/** Starts the host application, runs the tests once the workbench's own start-up is done, then closes it. */
public class TestApplication extends Application {
    /**
     * Starts at 1 so that an exception before the run finishes still gives exit code 1. It is
     * volatile because it is written by the Tests thread and read on the main thread once the
     * workbench returns.
     */
    private volatile int failed = 1;

    public Object start(IApplicationContext context) throws Exception {
        super.start(context);
        // EXIT_OK only for zero failures; any other count gives 1.
        return failed == 0 ? EXIT_OK : Integer.valueOf(1);
    }

    protected void postStartup() {
        // The tests must run off the UI thread, because Workbench.sync blocks on syncExec and
        // waitFor sleeps between polls.
        Thread tests = new Thread(() -> {
            try {
                // Tests start only after the start-up preload has put the region map graphic into
                // the active map.
                Workbench.waitFor("the start-up preload", () -> ApplicationGIS.getActiveMap() != null && ApplicationGIS
                        .getActiveMap().getMapLayers().stream().map(ILayer::getID)
                        .anyMatch(id -> id.toString().endsWith(RegionOfInterestMapGraphic.ID)));
                // JUnitCore runs the classes in this order, so PreloadTest sees the state left by
                // start-up.
                Result result = new JUnitCore().run(PreloadTest.class, RegionOfInterestPluginTest.class,
                        RegionOfInterestViewTest.class, ExportOperationTest.class);
                for (Failure failure : result.getFailures())
                    System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
                failed = result.getFailureCount();
                System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // Runs in finally so the workbench is closed even if the run throws. The close is
                // posted to the UI thread.
                Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
            }
            try {
                Thread.sleep(60000); // a dialog left open by a failed test keeps the workbench from closing
            } catch (InterruptedException e) {
            }
            // The thread is a daemon, so this halt is reached only if the JVM is still running a
            // minute after the close was requested.
            Runtime.getRuntime().halt(1);
        }, "Tests");
        tests.setDaemon(true);
        tests.start();
    }
}
