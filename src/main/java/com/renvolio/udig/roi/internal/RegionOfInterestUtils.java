/*
 * Helpers that turn a layer's selected features into a region of interest and that write cached
 * map tiles out as image files with georeferencing text. addToRegionsOfInterest asks the user, on
 * the UI thread, to pick tile sets from the local catalog. It then unions the layer's selected
 * geometries through toGeometry and adds the resulting RegionOfInterest to the region view.
 * saveTile writes one tile's PNG and a matching .tab control-point file, and appends an XML tile
 * entry to a shared stream. The four corner helpers supply pixel positions for the control points,
 * and getProjection supplies the coordinate-system line.
 */
package com.renvolio.udig.roi.internal;

import com.renvolio.udig.roi.view.RegionOfInterestLabelProvider;
import com.renvolio.udig.roi.view.RegionOfInterestView;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.refractions.udig.catalog.CatalogPlugin;
import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.catalog.IResolve;
import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;
import net.refractions.udig.catalog.ui.ResolveContentProvider;
import net.refractions.udig.catalog.wmsc.server.Tile;
import net.refractions.udig.catalog.wmsc.server.TileSet;
import net.refractions.udig.catalog.wmsc.server.TiledWebMapServer;
import net.refractions.udig.project.ILayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.util.NullProgressListener;
import org.opengis.feature.Feature;
import org.opengis.feature.FeatureVisitor;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.ExcludeFilter;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class RegionOfInterestUtils {

    /**
     * Feature visitor that gathers each feature's default geometry, then merges them all with one
     * union over a geometry collection, so overlapping selections become a single shape.
     */
    private static final class CalculateUnion implements FeatureVisitor {
        
        List<Geometry> union = new ArrayList<Geometry>();
        public void visit(Feature feature) {
            Geometry geom = (Geometry) feature.getDefaultGeometryProperty().getValue();
            union.add( geom );
        }
        public Geometry getUnion(){
            Geometry[] array = union.toArray( new Geometry[ union.size() ]);
            // Passing null asks for the default geometry factory.
            GeometryFactory factory = JTSFactoryFinder.getGeometryFactory( null );
            GeometryCollection collection = factory.createGeometryCollection( array );
            return collection.union();
        }
    }

    /**
     * Look through the Catalog to identify all the WMSC Tile Sets.
     * @return list of WMSC tile set resources
     */
   public static List<IResolve> getWMSCTileSetsFromCatalog() {
       
       List<IResolve> resources = new ArrayList<IResolve>();
        
        try {
            for( IResolve s : CatalogPlugin.getDefault().getLocalCatalog().members(new NullProgressMonitor())){
                //Only TiledWebMapServer services provide WMSC tile sets.
                if(s.canResolve( TiledWebMapServer.class) ){
                    // Each member of a matching service is cast to WMSCGeoResourceImpl, so such a
                    // service must hold only WMSC resources.
                    for(IResolve r : s.members( new NullProgressMonitor())){
                        WMSCGeoResourceImpl wmsc = (WMSCGeoResourceImpl) r;
                        resources.add( wmsc );
                    }
                }
            }
        } catch (IOException e) {
            // Catalog failures surface as an unchecked exception, with the IOException as the
            // cause.
            throw (RuntimeException) new RuntimeException().initCause(e);
        }
        return resources;
    }
    
   /**
    * Add the region described by layer to the region of interest view.
    * @param layer
    * @param monitor
    * @param display 
    */
    public static void addToRegionsOfInterest(ILayer layer, IProgressMonitor monitor, final Display display) {
        try {
                
            String name = layer.getName();
            final List<WMSCGeoResourceImpl> geoResourceList = new ArrayList<WMSCGeoResourceImpl>();
            // The one-element array and the final list let the dialog Runnable hand its results
            // back. The array starts at 0 and is set only on cancel.
            final int[] dialogValue = new int[1];
            // syncExec blocks this thread until the dialog closes, so geoResourceList is filled
            // before it is checked below.
            Display.getDefault().syncExec(new Runnable(){
                @Override
                public void run() {
                    ListSelectionDialog dlg = new ListSelectionDialog(display.getActiveShell(),
                            getWMSCTileSetsFromCatalog(), new ResolveContentProvider(), new RegionOfInterestLabelProvider(),
                            "Select the tilesets for your Region of Interest"); //$NON-NLS-1$
                    dlg.open();
                    if (dlg.getReturnCode() == Window.CANCEL) {
                        dialogValue[0] = Window.CANCEL;
                        return;
                    }
                    for (Object wmscAdapter : dlg.getResult()) {
                        geoResourceList.add( (WMSCGeoResourceImpl) wmscAdapter );
                    }
                }
       });
            // Cancelling, or confirming with no tile set ticked, ends here without building a
            // region.
            if(dialogValue[0] == Window.CANCEL || geoResourceList.isEmpty()){
                return;
            }
            
            
            // toGeometry throws if the layer has no selection. That exception is caught below and
            // only printed, so nothing reaches the view.
            Geometry geom = toGeometry(layer);
            final RegionOfInterest region = new RegionOfInterest(name, geom, layer.getCRS(), geoResourceList);
            // The region is added asynchronously on the UI thread as a child of the tree's input.
            // The view must already be open on the active page for findView to return it.
            Display.getDefault().asyncExec(new Runnable(){
                public void run() {
                    RegionOfInterestView view = (RegionOfInterestView) PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage().findView(RegionOfInterestView.VIEW_ID);
                    view.getTreeviewer().add( view.getTreeviewer().getInput(), region);
                }
            });
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    /**
     * Returns the geometry for the accumulation of all the currently selected features.
     * 
     * @param layer
     * @return union of the selected feature geometries
     * @throws IOException
     */
   public static Geometry toGeometry(ILayer layer) throws IOException {
       // The layer filter is its current selection; a null filter or an exclude filter means
       // nothing is selected.
       Filter filter = layer.getFilter();
       if (filter == null || filter instanceof ExcludeFilter )
           throw new IllegalArgumentException( "Please select a region to use" ); //$NON-NLS-1$
       
       // The layer must resolve to a FeatureSource, otherwise there are no features to read. A
       // missing handle and an unresolvable one both throw the same message.
       IGeoResource handle = layer.getGeoResource(FeatureSource.class);
       FeatureSource<SimpleFeatureType, SimpleFeature> source=null;
       
       if(handle == null){
           throw new IllegalArgumentException("This layer has no selected features");
       }else{
           if(!handle.canResolve(FeatureSource.class)){
               throw new IllegalArgumentException("This layer has no selected features");
           }
           
           source = (FeatureSource<SimpleFeatureType, SimpleFeature>) handle.resolve(FeatureSource.class, new NullProgressMonitor());
       }
       
       // Only features that match the selection filter are fetched, then visited and merged by
       // CalculateUnion.
       FeatureCollection<SimpleFeatureType, SimpleFeature> features = source.getFeatures(filter);
       
       CalculateUnion calculateUnion = new CalculateUnion();
       features.accepts(calculateUnion, new NullProgressListener());
       return calculateUnion.getUnion();
   }

    /**
     * Synchronized at class level, so tiles from many threads are written one at a time and their
     * XML entries in seamlessPrinter do not interleave.
     */
    public static synchronized void saveTile(Tile tile, String absLoc, CoordinateReferenceSystem coords, String name,
            PrintStream seamlessPrinter) {
        
        String fileType = "png";
        
        // File names come from the tile position, so position 3_5 gives 3_5.png and 3_5.tab.
        // absLoc is prefixed as it is, so it must end with a path separator.
        String imgName = tile.getPosition()+ "."+fileType;
        String tabName = tile.getPosition()+ ".tab";
        
        String imageLoc = absLoc+imgName;
        String tabLoc = absLoc+tabName;
        
        double maxX = tile.getBounds().getMaxX();
        double maxY = tile.getBounds().getMaxY();
        double minX = tile.getBounds().getMinX();
        double minY = tile.getBounds().getMinY();
        
        try {
            
            File imageFile = new File(imageLoc);
            // Creates the target directory tree on first use.
            imageFile.getParentFile().mkdirs();

            // The image is encoded while holding the tile's own lock.
            synchronized(tile.getTileLock()){
                ImageIO.write(tile.getBufferedImage(), fileType, imageFile);
            }
            
            File tabFile = new File(tabLoc);               
            FileOutputStream out = new FileOutputStream(tabFile);
            
            // Each control point pairs a world corner from the tile bounds with its pixel corner.
            // Top left pairs the minimum X with the maximum Y.
            String topLeft = ("  " + "("+minX+","+maxY+") "+"("+ getTopLeftPosition(tile)+") Label \"Top Left\",");
            String bottomRight = ("  "+ "("+maxX+","+minY+") "+"("+ getBottomRightPosition(tile)+") Label \"Bottom Right\",");
            String topRight = ("  "+ "("+maxX+","+maxY+") "+"("+ getTopRightPosition(tile)+") Label \"Top Right\",");
            String bottomLeft = ("  "+ "("+minX+","+minY+") " +"("+ getBottomLeftPosition(tile)+") Label \"Bottom Left\"");
            PrintStream p = new PrintStream( out );
            p.println( "!table");
            p.println( "!version 300");
            p.println( "!charset WindowsLatin1");
            p.println( );
            p.println( "Definition Table" );
            p.println( "  File \""+imgName+"\"" );
            p.println( "  Type \"RASTER\"" );
            p.println( topLeft );
            p.println( bottomRight );
            p.println( topRight );
            p.println( bottomLeft );
            // The coordinate-system line is chosen by name in getProjection. The units line is
            // always degree, whatever the CRS.
            p.println( "  CoordSys "+ getProjection(coords));
            p.println( "  Units \"degree\"" );
            // Closing p also closes the underlying file stream out.
            p.close();
            
            //write out to the seamless print
            seamlessPrinter.println("        <tile id=\""+ tile.getPosition() +"\">");
            // Each tile appends one tile element to the shared stream. It holds the bounds in the
            // order minX, minY, maxX, maxY, and the tab and image paths prefixed by name and a
            // slash.
            seamlessPrinter.println("            <Box srsName=\""+ coords.getName().toString()+"\">");
            seamlessPrinter.println("                <coordinates>"+ minX +", "+minY+", "+ maxX+", "+maxY+"</coordinates>");
            seamlessPrinter.println("            </Box>");
            seamlessPrinter.println("            <tab>"+name+"/"+tabName+"</tab>" );
            seamlessPrinter.println("            <image>"+name+"/"+imgName+"</image>" );
            seamlessPrinter.println("            <size>");
            seamlessPrinter.println("                <width>"+ tile.getBufferedImage().getWidth()+"</width>");
            seamlessPrinter.println("                <height>"+tile.getBufferedImage().getHeight()+"</height>");
            seamlessPrinter.println("            </size>");
            seamlessPrinter.println("        </tile>");


        } catch (MalformedURLException e) {
            // Write failures are printed and the tile is left incomplete; the caller is not told.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static String getProjection( CoordinateReferenceSystem coords ) {
        
        // Matching is done on the CRS name string. WGS 84 must match exactly, GDA 94 ignores case,
        // and every other name gets the same line as WGS 84.
        String crs = coords.getName().toString();
        //TODO: there are a whole lot of projections that could be added to this
        //going to cover the most commonly used ones
        if(crs.equals( "EPSG:WGS 84" ))
            return "Earth Projection 1, 104";
        else if(crs.equalsIgnoreCase( "EPSG:GDA 94" ))
            return "Earth Projection 1, 116";
        else
            return "Earth Projection 1, 104";
    }
    

    private static String getFileType(TileSet tileset){

        String format = tileset.getFormat();
        format = format.replaceAll("\\d+", "");
        
        int indexOf = format.indexOf("\\");
        if(indexOf < 0){
            indexOf = format.indexOf("/");
            if(indexOf < 0){
                return format;
            }
        }
        if(indexOf >= format.length()-1){
            return format;
        }

        return format.substring(indexOf+1);
    }
    
    /**
     * Pixel corners come from splitting the position on the underscore into two integers, each
     * multiplied by the image width. For example, position 3_5 with width 256 gives 768,1280. Both
     * axes use the width, so tiles are taken to be square.
     */
    private static String getTopLeftPosition(Tile tile){
        int width = tile.getBufferedImage().getWidth();
        int x = (Integer.parseInt( tile.getPosition().split( "_" )[0] )) * width;
        int y = (Integer.parseInt( tile.getPosition().split( "_" )[1] )) * width;
        return x+","+y;
    }

    /**
     * The right edge adds one width to x, so 3_5 with width 256 gives 1024,1280.
     */
    private static String getTopRightPosition(Tile tile) {
        int width = tile.getBufferedImage().getWidth();
        int x = (Integer.parseInt( tile.getPosition().split( "_" )[0] )*width)+width;
        int y = (Integer.parseInt( tile.getPosition().split( "_" )[1] )*width);
        return x+","+y;
    }
    
    /**
     * The bottom edge adds one width to y, so 3_5 with width 256 gives 768,1536.
     */
    private static String getBottomLeftPosition(Tile tile){
        int width = tile.getBufferedImage().getWidth();
        int x = (Integer.parseInt( tile.getPosition().split( "_" )[0] )*width);
        int y = (Integer.parseInt( tile.getPosition().split( "_" )[1] )*width) + width;
        return x+","+y;
    }
    
    /**
     * Both x and y move by one width, so 3_5 with width 256 gives 1024,1536.
     */
    private static String getBottomRightPosition(Tile tile){
        int width = tile.getBufferedImage().getWidth();
        int x = (Integer.parseInt( tile.getPosition().split( "_" )[0] )*width)+width;
        int y = (Integer.parseInt( tile.getPosition().split( "_" )[1] )*width) + width;
        return x+","+y;
    }
}
