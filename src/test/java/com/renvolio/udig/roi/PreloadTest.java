/*
 * Calls Preload.earlyStartup a second time, after the run at workbench start that TestApplication
 * waits for. It then checks that nothing was duplicated: exactly one project element, the
 * Northwind map, which is also the active map. That map must have one region map-graphic layer,
 * and the local catalog must hold one WFS service and one tile server.
 */
package com.renvolio.udig.roi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import net.refractions.udig.catalog.CatalogPlugin;
import net.refractions.udig.catalog.IResolve;
import net.refractions.udig.catalog.wmsc.server.TiledWebMapServer;
import net.refractions.udig.project.IMap;
import net.refractions.udig.project.IProjectElement;
import net.refractions.udig.project.ui.ApplicationGIS;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import com.renvolio.udig.roi.view.RegionOfInterestMapGraphic;

public class PreloadTest {
    /** The workbench ran Preload at start; running it again adds nothing twice. */
    @Test
    public void preloadOpensNorthwindWithServicesAndMapGraphicOnce() throws Exception {
        new Preload().earlyStartup();
        List<IProjectElement> elements = ApplicationGIS.getActiveProject().getElements();
        assertEquals(1, elements.size());
        assertEquals("Northwind", elements.get(0).getName());
        IMap map = (IMap) elements.get(0);
        assertSame(map, ApplicationGIS.getActiveMap());
        // The map graphic layer is recognised by the suffix of its layer ID.
        assertEquals(1, map.getMapLayers().stream()
                .filter(layer -> layer.getID().toString().endsWith(RegionOfInterestMapGraphic.ID)).count());
        List<IResolve> services = CatalogPlugin.getDefault().getLocalCatalog().members(new NullProgressMonitor());
        List<String> ids = services.stream().map(s -> s.getIdentifier().toString()).collect(Collectors.toList());
        // A service counts as WFS when its identifier contains the SERVICE=WFS query parameter.
        assertEquals(1, ids.stream().filter(id -> id.contains("SERVICE=WFS")).count());
        assertEquals(1, services.stream().filter(s -> s.canResolve(TiledWebMapServer.class)).count());
    }
}
