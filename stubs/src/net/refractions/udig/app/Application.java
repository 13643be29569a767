/*
 * Stand-in for the GIS host application: runs the Eclipse workbench with one perspective holding
 * the region view and the map view. Its arguments name WKT files (one geometry a line, WGS 84
 * longitude/latitude) that become layers of the first map that opens.
 */
package net.refractions.udig.app;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.catalog.WKTGeoResource;
import net.refractions.udig.project.ui.ApplicationGIS;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.vividsolutions.jts.geom.Envelope;

public class Application implements IApplication, IPerspectiveFactory {
    public Object start(IApplicationContext context) throws Exception {
        List<IGeoResource> layers = new ArrayList<IGeoResource>();
        Envelope bounds = new Envelope();
        for (String arg : (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS)) {
            if (arg.startsWith("-")) //$NON-NLS-1$
                continue;
            WKTGeoResource layer = new WKTGeoResource(new File(arg));
            layers.add(layer);
            bounds.expandToInclude(layer.getBounds());
        }
        bounds.expandBy(Math.max(bounds.getWidth(), bounds.getHeight()) * 0.1 + 0.01);
        ApplicationGIS.setStartLayers(layers, bounds);
        Display display = PlatformUI.createDisplay();
        try {
            return PlatformUI.createAndRunWorkbench(display, new Advisor()) == PlatformUI.RETURN_RESTART
                    ? EXIT_RESTART : EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    public void stop() {
    }

    /** Runs once the workbench window is open. */
    protected void postStartup() {
    }

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        layout.addView("com.renvolio.udig.roi.view.RegionOfInterestView", IPageLayout.LEFT, 0.25f, //$NON-NLS-1$
                layout.getEditorArea());
        layout.addView(MapView.ID, IPageLayout.RIGHT, 0.3f, layout.getEditorArea());
    }

    private class Advisor extends WorkbenchAdvisor {
        public void initialize(IWorkbenchConfigurer configurer) {
            configurer.setSaveAndRestore(true);
        }

        public String getInitialWindowPerspectiveId() {
            return "net.refractions.udig.perspective"; //$NON-NLS-1$
        }

        public void postStartup() {
            Application.this.postStartup();
        }

        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            return new WorkbenchWindowAdvisor(configurer) {
                public void preWindowOpen() {
                    configurer.setInitialSize(new Point(1100, 700));
                    configurer.setTitle("Regions of interest"); //$NON-NLS-1$
                }

                public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
                    return new ActionBarAdvisor(bars) {
                        protected void fillMenuBar(IMenuManager menuBar) {
                            MenuManager file = new MenuManager("&File"); //$NON-NLS-1$
                            file.add(ActionFactory.QUIT.create(configurer.getWindow()));
                            menuBar.add(file);
                        }
                    };
                }
            };
        }
    }
}
