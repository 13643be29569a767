/*
 * Stand-in for the GIS host's map editor: the active map's name, its layer list (with the
 * operations menu) and a canvas that draws its feature layers (selected features in yellow) and
 * then its map graphics. A box dragged on the canvas selects the features of the layer chosen in
 * the list (else of the first feature layer); a click on empty map clears the selection.
 */
package net.refractions.udig.app;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.refractions.udig.catalog.CatalogPlugin;
import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.internal.ui.UiPlugin;
import net.refractions.udig.mapgraphic.MapGraphic;
import net.refractions.udig.mapgraphic.MapGraphicContext;
import net.refractions.udig.project.ILayer;
import net.refractions.udig.project.IMap;
import net.refractions.udig.project.internal.Layer;
import net.refractions.udig.project.ui.ApplicationGIS;
import net.refractions.udig.ui.graphics.ViewportGraphics;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;
import org.geotools.data.FeatureSource;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.LiteShape;
import org.opengis.feature.Feature;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

public class MapView extends ViewPart {
    public static final String ID = "net.refractions.udig.mapview"; //$NON-NLS-1$
    private final Map<ILayer, MapGraphic> mapGraphics = new HashMap<ILayer, MapGraphic>();
    private final Listener treeSelection = event -> {
        if (event.widget instanceof Tree || event.widget instanceof TreeItem)
            event.display.asyncExec(this::refresh);
    };
    private ListViewer layers;
    private Canvas canvas;
    private MouseEvent dragStart;

    public void createPartControl(Composite parent) {
        SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
        layers = new ListViewer(sash, SWT.BORDER | SWT.SINGLE);
        layers.setContentProvider(ArrayContentProvider.getInstance());
        layers.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((ILayer) element).getName();
            }
        });
        MenuManager menu = new MenuManager();
        menu.setRemoveAllWhenShown(true);
        menu.addMenuListener(manager -> manager
                .add(UiPlugin.getDefault().getOperationMenuFactory().getContextMenu(layers.getSelection())));
        layers.getControl().setMenu(menu.createContextMenu(layers.getControl()));
        canvas = new Canvas(sash, SWT.NO_BACKGROUND);
        canvas.addPaintListener(event -> paint(event.gc));
        canvas.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                dragStart = event;
            }

            public void mouseUp(MouseEvent event) {
                if (dragStart != null)
                    select(dragStart, event);
            }
        });
        sash.setWeights(1, 4);
        // A region picked in or removed from a tree redraws the map after every selection listener has run.
        parent.getDisplay().addFilter(SWT.Selection, treeSelection);
        parent.getDisplay().addFilter(SWT.Dispose, treeSelection);
        ApplicationGIS.addListener(() -> parent.getDisplay().asyncExec(this::refresh));
        refresh();
    }

    public void dispose() {
        Display.getDefault().removeFilter(SWT.Selection, treeSelection);
        Display.getDefault().removeFilter(SWT.Dispose, treeSelection);
        super.dispose();
    }

    private void refresh() {
        IMap map = ApplicationGIS.getActiveMap();
        if (map == null || canvas.isDisposed())
            return;
        setPartName(map.getName());
        List<ILayer> list = new ArrayList<ILayer>(map.getMapLayers());
        if (!list.equals(layers.getInput()))
            layers.setInput(list);
        canvas.redraw();
    }

    private static FeatureSource<?, ?> features(ILayer layer) throws IOException {
        IGeoResource resource = layer.getGeoResource(FeatureSource.class);
        return resource == null ? null : resource.resolve(FeatureSource.class, null);
    }

    private static Geometry geometry(Object feature) {
        return (Geometry) ((Feature) feature).getDefaultGeometryProperty().getValue();
    }

    private void paint(GC gc) {
        Rectangle size = canvas.getClientArea();
        IMap map = ApplicationGIS.getActiveMap();
        BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, size.width, size.height);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (map != null) {
            map.getViewportModel().setScreenSize(size.width, size.height);
            AffineTransform toScreen = map.getViewportModel().worldToScreenTransform();
            for (ILayer layer : map.getMapLayers()) {
                try {
                    FeatureSource<?, ?> source = features(layer);
                    if (source != null) {
                        source.getFeatures(feature -> true).accepts(feature -> {
                            Shape shape = new LiteShape(geometry(feature), toScreen, false);
                            graphics.setColor(layer.getFilter().evaluate(feature) ? Color.YELLOW : Color.LIGHT_GRAY);
                            graphics.fill(shape);
                            graphics.setColor(Color.DARK_GRAY);
                            graphics.draw(shape);
                        }, null);
                    } else if (layer.getGeoResource(MapGraphic.class) != null) {
                        MapGraphic graphic = mapGraphics.get(layer);
                        if (graphic == null)
                            mapGraphics.put(layer, graphic = layer.getGeoResource(MapGraphic.class)
                                    .resolve(MapGraphic.class, null));
                        graphic.draw(new MapGraphicContext(new ViewportGraphics(graphics), map.getViewportModel()));
                    }
                } catch (IOException | RuntimeException e) {
                    CatalogPlugin.log("Could not draw " + layer.getName(), e); //$NON-NLS-1$
                }
            }
        }
        ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        int[] row = new int[image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++)
            data.setPixels(0, y, row.length, image.getRGB(0, y, row.length, 1, row, 0, row.length), 0);
        Image swtImage = new Image(gc.getDevice(), data);
        gc.drawImage(swtImage, 0, 0);
        swtImage.dispose();
    }

    private void select(MouseEvent from, MouseEvent to) {
        IMap map = ApplicationGIS.getActiveMap();
        if (map == null)
            return;
        try {
            Layer target = null;
            FeatureSource<?, ?> source = null;
            Object chosen = ((IStructuredSelection) layers.getSelection()).getFirstElement();
            for (ILayer layer : map.getMapLayers())
                if (source == null && (chosen == null || chosen == layer) && (source = features(layer)) != null)
                    target = (Layer) layer;
            if (source == null)
                return;
            AffineTransform toWorld = map.getViewportModel().worldToScreenTransform().createInverse();
            Point2D a = toWorld.transform(new Point2D.Double(from.x, from.y), null);
            Point2D b = toWorld.transform(new Point2D.Double(to.x, to.y), null);
            Geometry box = JTS.toGeometry(new Envelope(a.getX(), b.getX(), a.getY(), b.getY()));
            Set<String> ids = new HashSet<String>();
            source.getFeatures(feature -> box.intersects(geometry(feature)))
                    .accepts(feature -> ids.add(((SimpleFeature) feature).getID()), null);
            target.setFilter(ids.isEmpty() ? Filter.EXCLUDE : feature -> ids.contains(((SimpleFeature) feature).getID()));
        } catch (IOException | NoninvertibleTransformException e) {
            CatalogPlugin.log(null, e);
        }
    }

    public void setFocus() {
        canvas.setFocus();
    }
}
