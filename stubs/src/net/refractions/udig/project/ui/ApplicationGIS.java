/*
 * Stand-in for the GIS host's application facade: the active project and map. The layers named at
 * start go into the first map that opens; listeners hear of every change to maps, layers and viewports.
 */
package net.refractions.udig.project.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.refractions.udig.catalog.CatalogPlugin;
import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.project.IMap;
import net.refractions.udig.project.IProject;
import net.refractions.udig.project.internal.Layer;
import net.refractions.udig.project.internal.Project;

import com.vividsolutions.jts.geom.Envelope;

public class ApplicationGIS {
    private static final Project project = new Project();
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();
    private static final List<IGeoResource> startLayers = new ArrayList<IGeoResource>();
    private static Envelope startBounds;
    private static volatile IMap activeMap;

    public static IProject getActiveProject() {
        return project;
    }

    public static IMap getActiveMap() {
        return activeMap;
    }

    public static synchronized void setStartLayers(List<IGeoResource> layers, Envelope bounds) {
        startLayers.addAll(layers);
        startBounds = bounds;
    }

    public static void openMap(IMap map) {
        synchronized (ApplicationGIS.class) {
            if (!startLayers.isEmpty()) {
                addLayersToMap(map, startLayers, -1);
                map.getViewportModel().setBounds(startBounds);
                startLayers.clear();
            }
        }
        activeMap = map;
        fireChanged();
    }

    /** Adds a layer for each resource at the given position, or at the end for -1. */
    public static void addLayersToMap(IMap map, List<? extends IGeoResource> resources, int position) {
        int at = position < 0 ? map.getMapLayers().size() : position;
        for (IGeoResource resource : resources) {
            try {
                map.getMapLayers().add(at++, new Layer(resource));
            } catch (IOException e) {
                CatalogPlugin.log("Could not add " + resource.getIdentifier(), e); //$NON-NLS-1$
            }
        }
        fireChanged();
    }

    public static void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public static void fireChanged() {
        for (Runnable listener : listeners)
            listener.run();
    }
}
