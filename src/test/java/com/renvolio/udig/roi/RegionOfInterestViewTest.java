/*
 * Drives the region view through the real UI: adding regions with the Add operation and its tile
 * set dialog, removing them, selecting them, saving and restoring view state, and drawing the map
 * graphic. All SWT and viewer access goes through Workbench.sync on the UI thread. Results that
 * appear asynchronously are polled with waitFor, and regions are read back from the view's tree.
 * Every test leaves the view empty through the @After method.
 */
package com.renvolio.udig.roi;

import static com.renvolio.udig.roi.Workbench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;
import net.refractions.udig.mapgraphic.MapGraphic;
import net.refractions.udig.mapgraphic.MapGraphicContext;
import net.refractions.udig.project.ILayer;
import net.refractions.udig.project.IMap;
import net.refractions.udig.project.internal.ViewportModel;
import net.refractions.udig.project.ui.ApplicationGIS;
import net.refractions.udig.ui.graphics.ViewportGraphics;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.junit.After;
import org.junit.Test;

import com.renvolio.udig.roi.internal.RegionOfInterest;
import com.renvolio.udig.roi.view.RegionOfInterestMapGraphic;
import com.renvolio.udig.roi.view.RegionOfInterestView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;

public class RegionOfInterestViewTest {
    /**
     * Used both as the menu text and as the job name.
     */
    private static final String ADD = "Add Region of Interest";

    @After
    public void clear() {
        removeRegions();
    }

    @Test
    public void addMakesARegionOfTheSelectedFeaturesAndHarmlessMistakesAddNothing() throws Exception {
        // Three runs that must add nothing: the dialog is cancelled, OK is pressed with no tile
        // set ticked, and OK is pressed with every tile set ticked but no feature selected,
        // because sampleLayer() with no ids applies Filter.EXCLUDE.
        runOp(sampleLayer("1", "2"), ADD);
        answerTileSetDialog(true, Window.CANCEL);
        runOp(sampleLayer("1", "2"), ADD);
        answerTileSetDialog(false, Window.OK);
        runOp(sampleLayer(), ADD);
        answerTileSetDialog(true, Window.OK);
        // Waiting for the last run's job before counting ensures that a late region would be seen.
        waitForJob(ADD);
        assertEquals(0, regions().size());

        runOp(sampleLayer("1", "2"), ADD);
        answerTileSetDialog(true, Window.OK);
        waitFor("the new region", () -> regions().size() == 1);
        RegionOfInterest region = regions().get(0);
        // The region takes its identifier from the layer name "sample".
        assertEquals("sample", region.getIdentifier());
        WKTReader wkt = new WKTReader();
        // These are features 1 and 2 as boxes. They do not touch (15 to 15.2 longitude lies
        // between them), so the expected shape is a two-part union. equalsTopo accepts any vertex
        // order.
        Geometry union = new GeometryFactory().createGeometryCollection(new Geometry[] {
                wkt.read("POLYGON ((14 49.5, 15 49.5, 15 50.3, 14 50.3, 14 49.5))"),
                wkt.read("POLYGON ((15.2 49.8, 16.3 49.8, 16.3 50.6, 15.2 50.6, 15.2 49.8))") }).union();
        assertTrue(region.getShape().equalsTopo(union));
        // Two resources, because every tile set was ticked.
        assertEquals(2, region.getResources().size());
        select(region);
        // The tile set child nodes only exist once the region is expanded, so they are polled by
        // title under the first tree item.
        waitFor("the tile set nodes", () -> Arrays.stream(view().getTreeviewer().getTree().getItem(0).getItems())
                .map(item -> item.getText()).sorted().collect(Collectors.toList())
                .equals(Arrays.asList("Lakes & rivers (UTM zone 33N)", "World (WGS 84)")));
    }

    @Test
    public void removeTakesTheRegionOutOfTheView() throws Exception {
        runOp(addRegion(), "Remove Region of Interest");
        waitFor("the removal", () -> regions().isEmpty());
    }

    @Test
    public void selectingARegionZoomsTheMapAndTheMenuFitsTheNode() throws Exception {
        RegionOfInterest region = addRegion();
        IMap map = ApplicationGIS.getActiveMap();
        select(region);
        // Selecting a region zooms the map so that its bounds equal the region's envelope in the
        // map's CRS.
        assertEquals(region.toEnvelope(map.getViewportModel().getCRS()), map.getViewportModel().getBounds());
        assertEquals(Arrays.asList("Remove Region of Interest", "Export Region of Interest",
                "Cache Region of Interest to Disk"), menu());
        // A tile set child node offers no operations.
        select(region, region.getResources().get(0));
        assertEquals(0, menu().size());
    }

    @Test
    public void savedStateRestoresRegionsWithTheirTileSets() throws Exception {
        RegionOfInterest region = addRegion();
        RegionOfInterestView view = view();
        // The saved state goes through a string, as it would between sessions. The view is emptied
        // before restoring so that only restored regions remain.
        XMLMemento memento = XMLMemento.createWriteRoot("view");
        StringWriter saved = new StringWriter();
        sync(() -> {
            view.saveState(memento);
            memento.save(saved);
            return null;
        });
        removeRegions();
        IMemento restored = XMLMemento.createReadRoot(new StringReader(saved.toString()));
        // The injected tile set reference cannot be resolved. The ids comparison below then shows
        // that restoring drops it and keeps only the original tile sets.
        restored.getChildren("com.renvolio.udig.roi.internal.RegionOfInterest.TYPE")[0] // a tile set since gone
                .createChild("com.renvolio.udig.roi.internal.RegionOfInterest.WMSC_TPYE")
                .putString("com.renvolio.udig.roi.internal.RegionOfInterest.WMSC_ID", "http://localhost/gone#gone");
        sync(() -> {
            // init with the memento puts the regions back asynchronously, so the test polls for
            // them.
            view.init(view.getViewSite(), restored);
            return null;
        });
        waitFor("the restored region", () -> regions().size() == 1);
        RegionOfInterest back = regions().get(0);
        assertEquals("sample", back.getIdentifier());
        // Unlike the add test, this uses equalsExact, so the restored shape must keep the same
        // vertices in the same order.
        assertTrue(back.getShape().equalsExact(region.getShape()));
        assertEquals(region.getCRS().toString(), back.getCRS().toString());
        assertEquals(ids(region.getResources()), ids(back.getResources()));
    }

    @Test
    public void mapGraphicDrawsTheSelectedRegionsOutlineInRed() throws Exception {
        RegionOfInterest region = addRegion();
        IMap map = ApplicationGIS.getActiveMap();
        // The layer that holds the region map graphic is found by the suffix of its ID.
        ILayer layer = map.getMapLayers().stream()
                .filter(l -> l.getID().toString().endsWith(RegionOfInterestMapGraphic.ID)).findFirst().get();
        MapGraphic graphic = sync(() -> layer.getGeoResource(MapGraphic.class).resolve(MapGraphic.class, null));
        select(region);
        // The boundary is used because the outline is drawn along it. More than 100 red pixels
        // means an outline was drawn, and each must lie within 1.5 pixels of the boundary.
        List<Double> red = draw(graphic, map.getViewportModel(), region.getShape().getBoundary());
        assertTrue(red.size() > 100);
        for (double pixels : red)
            assertTrue(pixels + " pixels off the outline", pixels < 1.5);
        select(region, region.getResources().get(0));
        // With a tile set node selected, no red pixel is drawn. No distance is then computed, so
        // the null outline is never used.
        assertEquals(0, draw(graphic, map.getViewportModel(), null).size());
    }

    /** Draws the map graphic on an image; gives each red pixel's distance from the outline, in pixels. */
    private static List<Double> draw(MapGraphic graphic, ViewportModel viewport, Geometry outline) {
        // The viewport's screen size is set to the image size, so its world-to-screen transform
        // maps straight onto image pixels.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        return sync(() -> {
            viewport.setScreenSize(300, 200);
            graphic.draw(new MapGraphicContext(new ViewportGraphics(image.createGraphics()), viewport));
            AffineTransform toScreen = viewport.worldToScreenTransform();
            List<Double> red = new ArrayList<Double>();
            for (int x = 0; x < 300; x++)
                for (int y = 0; y < 200; y++)
                    if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) {
                        // The pixel centre, x+0.5 and y+0.5, is taken back into world coordinates.
                        Point2D world = toScreen.inverseTransform(new Point2D.Double(x + 0.5, y + 0.5), null);
                        // The world distance is multiplied by the x scale to give pixels: at 100
                        // pixels a world unit, a distance of 0.01 is 1 pixel.
                        red.add(outline.distance(new GeometryFactory().createPoint(
                                new Coordinate(world.getX(), world.getY()))) * toScreen.getScaleX());
                    }
            return red;
        });
    }

    private static void select(RegionOfInterest region, Object... child) {
        sync(() -> {
            // The region is expanded first so that a child node has a tree item before it is
            // selected. With no child argument, the region itself is selected.
            view().getTreeviewer().expandToLevel(region, 1);
            view().getTreeviewer().setSelection(new StructuredSelection(child.length == 0 ? region : child[0]));
            return null;
        });
    }

    /** The operations that the view's context menu offers for the selection. */
    private static List<String> menu() {
        return sync(() -> {
            Menu menu = view().getTreeviewer().getControl().getMenu();
            // SWT.Show is sent so that listeners that fill a menu when it is shown run before its
            // items are read. Each top-level item's submenu gets the same event, and only the
            // submenu items' texts are collected.
            menu.notifyListeners(SWT.Show, new Event());
            List<String> texts = new ArrayList<String>();
            for (MenuItem item : menu.getItems()) {
                item.getMenu().notifyListeners(SWT.Show, new Event());
                for (MenuItem operation : item.getMenu().getItems())
                    texts.add(operation.getText());
            }
            return texts;
        });
    }

    private static List<String> ids(List<WMSCGeoResourceImpl> resources) {
        // Tile sets are compared by ID string in list order.
        return resources.stream().map(resource -> resource.getID().toString()).collect(Collectors.toList());
    }
}
