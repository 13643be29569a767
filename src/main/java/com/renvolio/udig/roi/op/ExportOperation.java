package com.renvolio.udig.roi.op;

import com.renvolio.udig.roi.internal.RegionOfInterest;
import com.renvolio.udig.roi.internal.RegionOfInterestUtils;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;
import net.refractions.udig.catalog.wmsc.server.Tile;
import net.refractions.udig.catalog.wmsc.server.TileListener;
import net.refractions.udig.catalog.wmsc.server.TileRangeOnDisk;
import net.refractions.udig.catalog.wmsc.server.TileSet;
import net.refractions.udig.catalog.wmsc.server.TileWorkerQueue;
import net.refractions.udig.ui.PlatformGIS;
import net.refractions.udig.ui.operations.IOp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.geotools.geometry.jts.JTS;
import org.geotools.gml.producer.GeometryTransformer;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Operation that exports the tiles of a region of interest to a chosen directory.
 * 
 * The method "op" is called when the operation is executed.
 */
public class ExportOperation implements IOp {
	/**
	 * @see IOp#op(Display,Object,IProgressMonitor)
	 */
	public void op( final Display display, Object target, IProgressMonitor monitor )throws Exception {		
		final RegionOfInterest region = (RegionOfInterest) target;

		// A one-element array lets the anonymous Runnable hand the chosen directory back, because
		// captured locals must be final.
		final String[] directory = new String[1];
		
		// The dialog has to open on the UI thread; syncExec makes op wait until the user has
		// chosen.
		Display.getDefault().syncExec(new Runnable(){
			public void run() {
				final DirectoryDialog dialog = new DirectoryDialog(display.getActiveShell(), SWT.SAVE);
				directory[0] = dialog.open();
			}
		});
		
		// A null path means the dialog was cancelled, so nothing is created or written.
		if (directory[0] == null) {
			return;
		}
		
		final IRunnableWithProgress exportTiles = new ExportTiles(region, directory[0]);		
		PlatformGIS.runInProgressDialog("Exporting Region Of Interest", false, exportTiles, true);

	}
		
	/** Escapes the characters that XML text and attribute values cannot hold as they are. */
	private static String escape(String text){
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private class ExportTiles implements IRunnableWithProgress{
		private RegionOfInterest region;
		private String directory;
		private FileOutputStream out;
		private PrintStream p;
		
		private int requestCount;
		private double percentPerTile;
		private IProgressMonitor monitor;

		private Envelope tileRangeBounds;
		private Map<String, Tile> tileRangeTiles;
		private TileWorkerQueue requestTileWorkQueue;
		private TileWorkerQueue writeTileWorkQueue;
		
		private int default_maxTileRequestsPerGroup = 16;
		private int maxTileRequestsPerGroup = default_maxTileRequestsPerGroup;
		
		// keep a list of completed tiles, a tile will be taken of this list when it is ready
		private BlockingQueue<Tile> tilesCompleted_queue = new PriorityBlockingQueue<Tile>();
		
		/**
		 * One listener is shared by every tile range and feeds tilesCompleted_queue.
		 */
		private TileListenerImpl listener = new TileListenerImpl();

		public ExportTiles(RegionOfInterest region, String directory){
			this.region = region;
			this.directory = directory;
		}
		
		public void run( IProgressMonitor monitor )throws InvocationTargetException, InterruptedException {
			this.monitor = monitor;
			Date date = new Date(System.currentTimeMillis());
			File absLocFile = new File(directory);
			absLocFile.mkdirs();

			// The XML header is written only while no stream exists yet, which is once per
			// ExportTiles instance.
			if(out == null) {
				File file = new File(directory+"/seamless.xml");
				try {
					out = new FileOutputStream(file);
		 		    p = new PrintStream(out);
		 		   	
		 		   	GeometryTransformer transform = new GeometryTransformer();
		 		   	transform.setOmitXMLDeclaration(true);

		 		   	p.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		 		   	p.println("<tileSyncExport version=\"1.0\" date=\""+date.toString()+"\">");
		 		   	p.println("    <name>"+escape(region.getIdentifier())+"</name>");
		 		   	p.println("    <area>");
		 		   	p.println("        <polygon>");
		 		   		p.println("            "+transform.transform(region.getShape()));
		 		   	p.println("        </polygon>");
		 		   	p.println("    </area>");
		 		   	p.println("    <projection>");
		 		   		p.println(region.getCRS().toWKT());
		 		   	p.println("    </projection>");
		 		   	p.println("    <coordstr>");
		 		   		p.println(RegionOfInterestUtils.getProjection(region.getCRS()));
		 		    p.println("    </coordstr>");
		 		
				} catch (Exception e2) {
					// A failure opening the file or writing the header aborts the whole export as
					// an unchecked exception keeping the cause.
					throw (RuntimeException) new RuntimeException().initCause(e2);
				}
		 	}
	
			//Could be multiple layers, each to be exported with own tilesize/zoom/bbox
			List<WMSCGeoResourceImpl> selectedResources = region.getResources();
					
			for(WMSCGeoResourceImpl resource : selectedResources){
				String title = "";
				try {
					title = resource.getInfo(new NullProgressMonitor()).getTitle();
				} catch (IOException e1) {
					p.close();
					throw (RuntimeException) new RuntimeException().initCause(e1);
				}
			   	// The resource id is URL-encoded for the attribute; the title is XML-escaped.
			   	p.println("    <tileset name=\""+URLEncoder.encode(resource.getID().toString())+"\" title=\""+escape(title)+"\">");
			
				TileSet tileset = resource.getTileSet();
		
				// Progress restarts at 100 units for each resource.
				this.monitor.beginTask("Exporting...", 100); //$NON-NLS-1$
		
				double[] resolutions = tileset.getResolutions();
				
					// For example, 4 resolutions make each resolution worth 25 of the 100 units.
					double percentPerResolution = 100.0 / resolutions.length;
		
					//we're going to keep a collection a tiles we're in the process of fetching
					//and a range the area of thise tilesis in also
					tileRangeTiles = new HashMap<String, Tile>();
					// New queues are needed per resource because cleanup disposes and nulls them
					// when a resource finishes.
					requestTileWorkQueue = new TileWorkerQueue();
					writeTileWorkQueue = new TileWorkerQueue();
					
					// The group size follows the request thread pool size and replaces the default
					// of 16.
					maxTileRequestsPerGroup = requestTileWorkQueue.getThreadPoolSize();
					
					int resCount=0;
			
					try {
						// A cancel leaves this loop, so the tileset and the file are still closed.
						eachResolution: for (double resolution : resolutions){
							resCount++;
			
							//get a list of areas we need to fetch large quantities of tiles for
							//this list will always be of 1 element unless the map area crosses a bbox
							//defined by the WMS server
							List<Envelope> boundsList = tileset.getBoundsListForZoom(region.toEnvelope(tileset.getCoordinateReferenceSystem()), resolution);
							Iterator<Envelope> boundsIter = boundsList.iterator();
							while (boundsIter.hasNext()) {
								if(monitor.isCanceled()){
									break eachResolution;
								}
									
								Envelope env = boundsIter.next();
	
								//get a list of tiles we need to process
								Map<String, Tile> allTilesInZoom = tileset.getTilesFromZoom(env, resolution);
								// filter the tiles so we only keep the ones that are actually in the region
								Map<String, Tile> tilesInZoom = new HashMap<String, Tile>();
								// Only tiles whose bounds intersect the region shape are kept, so
								// tiles inside the envelope but outside the polygon are skipped.
								Geometry geom = region.toShape(resource.getInfo(monitor).getCRS());
								for (String key : allTilesInZoom.keySet()){
									Tile tile = allTilesInZoom.get(key);
									if (geom.intersects(JTS.toGeometry(tile.getBounds()))){
										tilesInZoom.put(key, tile);
									}
								}
	
								long totalTilesForZoom = tilesInZoom.size();
								String subName = "Exporting "+totalTilesForZoom+" tiles from "+tileset.getLayers()+" for resolution "+resCount+"/"+resolutions.length;
								this.monitor.setTaskName(subName); //$NON-NLS-1$
								
								if (!tilesInZoom.isEmpty()){
	
									Iterator<Map.Entry<String, Tile>> iterator = tilesInZoom.entrySet().iterator();
	
									//this is the percentage every tile we download is worth
									percentPerTile = percentPerResolution / totalTilesForZoom;
									//this keeps track of how many requests we've made to server so we know when to stop
									requestCount=0;
									//this is the bounding box that we expand so we can know how large area a request needs to be made to server
									tileRangeBounds = new Envelope();
									//this keeps track of all the tiles in this range and their id
									tileRangeTiles.clear();
	
									while(iterator.hasNext()){
										if(monitor.isCanceled()){
											break eachResolution;
										}
	
										requestCount++;
	
										Map.Entry<String, Tile> next = iterator.next();
	
										//we add this tiles bounds to end up with a include the area we covered in this request
										tileRangeBounds.expandToInclude(next.getValue().getBounds());
	
										//we add this tile to the collection of tiles we're downloading from this block
										tileRangeTiles.put(next.getKey(), next.getValue());
	
										//we've got enough tiles for this request now lets load them
										if (requestCount >= maxTileRequestsPerGroup){
											// A full group is fetched and saved before more tiles
											// are collected.
											doRequestAndResetVars(tileset);
										}
	
									}
								}
	
								//clean up remaining previously un-downloaded
								if (requestCount != 0){
	
									// requestCount is reset after every request, so a non-zero
									// count means a partial group is still pending.
									doRequestAndResetVars(tileset);
	
								}
	
							}
	
						}
					} catch (Exception ex){
						// An error is only printed; the tileset element is still closed and the
						// next resource is exported.
						ex.printStackTrace();
					} finally {
						cleanup();
					}
					p.println("    </tileset>");
				}
				p.println("</tileSyncExport>");
				// Closing the PrintStream also closes the underlying FileOutputStream.
				p.close();
		}

		/**
		 * Requests the current range of tiles, saves the ones already loaded and waits
		 * for the rest to complete, then resets the range.
		 */
		private void doRequestAndResetVars(TileSet tileset){
			//we do the tile request on a seperate thread so we can keep doing the load of tiles we've already downloaded
			//so we need to add a new TileRangeOnDisk to our queue to LOAD tiles too
			TileRangeOnDisk tileRangeOnDisk = new TileRangeOnDisk(tileset.getServer(), tileset, tileRangeBounds, tileRangeTiles, requestTileWorkQueue, writeTileWorkQueue);
			// The listener must be attached before loadTiles starts, or early notifications would
			// be missed.
			tileRangeOnDisk.addListener(listener);

			//tiles that already have an image are saved here and removed
			//from the keep list
			Map<String, Tile> loadedTiles = new HashMap<String, Tile>();
			Iterator<Map.Entry<String, Tile>> iterator;
			iterator = tileRangeTiles.entrySet().iterator();
			while(iterator.hasNext()){
				Tile tile = iterator.next().getValue();
				// Tiles that already hold an image are saved right away, because the wait below
				// only ends for tiles still in tileRangeTiles.
				if (tile.getBufferedImage() != null){
					loadedTiles.put(tile.getId(), tile);
					String fileLocation = tileset.getLayers();
					String absLoc = directory+"/"+fileLocation+"/";
					CoordinateReferenceSystem crs = tileset.getCoordinateReferenceSystem();
					RegionOfInterestUtils.saveTile(tile, absLoc, crs, fileLocation, p);
				}
			}

			//remove loaded tiles from our keep list
			iterator = loadedTiles.entrySet().iterator();
			// Removal happens in a second pass so tileRangeTiles is not modified while it is being
			// iterated.
			while(iterator.hasNext()) {
				Tile tile = iterator.next().getValue();
				tileRangeTiles.remove(tile.getId()); 
			}
			//start load tiles thread
			tileRangeOnDisk.loadTiles(new NullProgressMonitor());
		
			
			// now ALL tiles have been written we wait for them to all complete before continuing
			// we'll get a tile notification for each tile we successfully require
			// when the tileRangeTiles is empty we're done
			while(tileRangeTiles.isEmpty() == false) {
				Tile tile = null;
				try {
					// Blocks until the listener reports a tile; an interrupt leaves tile null and
					// the wait simply resumes.
					tile = tilesCompleted_queue.take();
				} catch (InterruptedException ex){
				} finally {
					// Each reported tile of this range is saved as it is taken off the range;
					// reports for other ids change nothing.
					if (tile != null && tileRangeTiles.remove(tile.getId()) != null && tile.getBufferedImage() != null){
						RegionOfInterestUtils.saveTile(tile, directory+"/"+tileset.getLayers()+"/", tileset.getCoordinateReferenceSystem(), tileset.getLayers(), p);
					}
				}
			}

			// The whole range is credited at once, for example 16 tiles at 0.5 units is 8 units.
			monitor.worked((int)(percentPerTile * tileRangeOnDisk.getTileCount()));

			//reset vars
			requestCount = 0;
			tileRangeBounds = new Envelope();
			tileRangeTiles.clear();



		}

		/**
		 * Both queues are disposed and set to null, so each pair may be cleaned up only once and
		 * new queues are needed before further requests.
		 */
		private void cleanup(){
			//gracefully and quickly stop all threads
			requestTileWorkQueue.dispose();
			writeTileWorkQueue.dispose();

			requestTileWorkQueue = null;
			writeTileWorkQueue = null;

			monitor.done();			
		}

		/**
		 * Puts each tile that becomes ready on the completed tiles queue.
		 */
		private class TileListenerImpl implements TileListener{
			public TileListenerImpl(){
				//keep the default constructor
			}

			public void notifyTileReady(Tile tile) {
				try {
					// The completed queue is unbounded, so put does not wait; tiles come out in
					// Tile's natural order, not arrival order.
					tilesCompleted_queue.put(tile);
				} catch (InterruptedException e) {
					//just get out of here, there's nothing we can do
					return;
				}
			}
		}		
	}
}
