/*
 * Hosts the region tree, restores regions from the workbench memento and saves them back, and
 * zooms the active map to a region when it is selected. init rebuilds regions before the viewer
 * exists, so they are queued onto the display thread and added once createPartControl has built
 * the tree. saveState writes the top-level regions under the same keys that init reads. The view
 * is also its own selection provider, with a selection and a listener set kept apart from the tree
 * viewer's.
 */
package com.renvolio.udig.roi.view;

import com.renvolio.udig.roi.internal.RegionOfInterest;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import net.refractions.udig.catalog.CatalogPlugin;
import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;
import net.refractions.udig.internal.ui.UiPlugin;
import net.refractions.udig.project.command.MapCommand;
import net.refractions.udig.project.command.factory.NavigationCommandFactory;
import net.refractions.udig.project.ui.ApplicationGIS;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * View upon the currently defined regions of interests within udig.
 * @see RegionOfInterestPlugin#getRegionsOfInterest()
 */
public class RegionOfInterestView extends ViewPart implements ISelectionProvider {

	/** unique ID */
	public static final String VIEW_ID="com.renvolio.udig.roi.view.RegionOfInterestView";
	/** specific keys used for the XML memento */
	private static String REGION_OF_INTEREST_TYPE="com.renvolio.udig.roi.view.RegionOfInterestView.TYPE";
	/**
	 * Memento keys: one REGION_TYPE child per region carries the name, geometry and CRS attributes
	 * below, plus one WMSC_TYPE child per resource holding its id.
	 */
	private static String REGION_TYPE="com.renvolio.udig.roi.internal.RegionOfInterest.TYPE";
	private static String REGION_NAME="com.renvolio.udig.roi.internal.RegionOfInterest.NAME";
	private static String REGION_GEOMETRY="com.renvolio.udig.roi.internal.RegionOfInterest.GEOMETRY";
	private static String REGION_CRS="com.renvolio.udig.roi.internal.RegionOfInterest.CRS";
	private static String WMSC_TYPE="com.renvolio.udig.roi.internal.RegionOfInterest.WMSC_TPYE";
	private static String WMSC_ID="com.renvolio.udig.roi.internal.RegionOfInterest.WMSC_ID";
	
	/**
	 * Graphical region content provider.
	 */
	private RegionOfInterestTreeViewer viewer;
	/**
	 * Encapsulating selection over the regions.
	 */
	protected StructuredSelection selection;
	/**
	 * Set of subscribers.
	 */
	protected CopyOnWriteArraySet<ISelectionChangedListener> listeners=new CopyOnWriteArraySet<ISelectionChangedListener>();

	@Override
	public void init( IViewSite site, IMemento memento ) throws PartInitException {
		super.init(site, memento);
		final List<RegionOfInterest> regions=new ArrayList<RegionOfInterest>();
		// The memento is null when the view has no saved state, and then no regions are restored.
		if(memento!=null){
			IMemento[] regionMementos=memento.getChildren(REGION_TYPE);
			for ( IMemento mem : regionMementos ) {
				String name=mem.getString(REGION_NAME);
				String crsString=mem.getString(REGION_CRS);
				String geomString=mem.getString(REGION_GEOMETRY);
				// Uses the first CRS factory GeoTools finds, and parses the stored CRS text as
				// WKT.
				CRSFactory fac=ReferencingFactoryFinder.getCRSFactories(null).iterator().next();
				CoordinateReferenceSystem crs=null;
				// A region whose CRS or geometry fails to parse is skipped.
				try {
					crs=fac.createFromWKT(crsString);
				} catch ( FactoryException e ) {
				}
				GeometryFactory geometryFactory=JTSFactoryFinder.getGeometryFactory(null);
				Geometry geom=null;
				// The geometry text is read as WKT; saveState stores Geometry.toString, which JTS
				// writes as WKT.
				WKTReader reader=new WKTReader(geometryFactory);
				try {
					geom=reader.read(geomString);
				} catch ( ParseException e ) {
				}
				if(crs==null || geom==null) continue;
				IMemento[] wmscs=mem.getChildren(WMSC_TYPE);
				List<WMSCGeoResourceImpl> geoResourceList=new ArrayList<WMSCGeoResourceImpl>();
				for ( IMemento wmscMem : wmscs ) {
					URL url;
					try {
						// Ids that are not valid URLs, or no longer in the catalog, are skipped without notice.
						url = new URL(wmscMem.getString(WMSC_ID));
					WMSCGeoResourceImpl wmsc=CatalogPlugin.getDefault().getLocalCatalog().getById(WMSCGeoResourceImpl.class, url, new NullProgressMonitor());
						if(wmsc!=null) geoResourceList.add(wmsc);
					} catch ( MalformedURLException e ) {
					}
				}
				// The region gets only the resources that resolved, so its list may be empty.
				regions.add(new RegionOfInterest(name, geom, crs, geoResourceList));
			}
		}
		// Regions are added later on the display thread because the viewer only exists after
		// createPartControl, which runs after init.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for ( RegionOfInterest region : regions ) {
					// Each region is added under the viewer's input, so it appears as a top-level
					// node; add changes the tree only, not the input list.
					getTreeviewer().add(getTreeviewer().getInput(), region);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState( IMemento memento ) {
		super.saveState(memento);
		// Stores the tree widget's string form under its own key; init does not read it back.
		memento.putString(REGION_OF_INTEREST_TYPE, viewer.getTree().toString());
		// Only top-level items whose data is a region are visited; their resources are written
		// beneath them below.
		for ( TreeItem element : viewer.getTree().getItems() ) {
			if(element.getData() instanceof RegionOfInterest){ 
				RegionOfInterest region=(RegionOfInterest)element.getData();
				IMemento child=memento.createChild(REGION_TYPE);
				child.putString(REGION_NAME, region.getIdentifier());
				child.putString(REGION_GEOMETRY, region.getShape().toString());
				child.putString(REGION_CRS, region.getCRS().toString());
				for ( WMSCGeoResourceImpl geo : region.getResources() ) {
					IMemento wmscs=child.createChild(WMSC_TYPE);
					// Each resource is saved by its catalog id, which init turns back into a URL
					// and looks up in the local catalog.
					wmscs.putString(WMSC_ID, geo.getID().toString());
				}
			}
		}
	}

	public RegionOfInterestTreeViewer getTreeviewer() {
		return viewer;
	}

	public void createPartControl( Composite parent ){
		// The viewer has to exist here before any use of getTreeviewer, including the region adds
		// queued by init.
		viewer=new RegionOfInterestTreeViewer(parent);
		ISelectionChangedListener selectionListener=new ISelectionChangedListener(){
		    public void selectionChanged(SelectionChangedEvent event) {
		        if ( event.getSelection() == null ) return;
				ISelection selection = event.getSelection();
				if ( !(selection instanceof TreeSelection) )return;
				TreeSelection tree = (TreeSelection) selection;
				// Only the first selected element is checked, and the map zooms only when that
				// element is a region.
				if ( tree.getFirstElement() instanceof RegionOfInterest ){
					RegionOfInterest region = (RegionOfInterest) tree.getFirstElement();
					final CoordinateReferenceSystem crs=ApplicationGIS.getActiveMap().getViewportModel().getCRS();
				    // The envelope is computed in the active map's CRS so the box matches the
				    // viewport, and the command finishes before the listener returns.
				    MapCommand navCommand=NavigationCommandFactory.getInstance().createSetViewportBBoxCommand(region.toEnvelope(crs));
				    ApplicationGIS.getActiveMap().sendCommandSync( navCommand );
				}
		    }
		};
		viewer.addSelectionChangedListener(selectionListener);
		createContextMenu();
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener( ISelectionChangedListener listener ) {
		listeners.add(listener);
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		// Returns null until setSelection has been called; selection in the tree does not change
		// this field.
		return selection;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener( ISelectionChangedListener listener ) {
		listeners.remove(listener);
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection ){
		// A structured selection is kept as it is; any other becomes the single element. Listeners hear of it.
		this.selection=selection instanceof StructuredSelection ? (StructuredSelection)selection : new StructuredSelection(selection);
		// listeners is copy-on-write, so a listener may remove itself during this loop without
		// disturbing the iteration.
		for ( ISelectionChangedListener listener : listeners )
			listener.selectionChanged(new SelectionChangedEvent(this, this.selection));
	}
	/**
	 * Attach context menu to the tree control.
	 */
	private void createContextMenu() {
		final MenuManager contextMenu = new MenuManager();
		// Items are removed before each showing, so menuAboutToShow rebuilds the menu from the
		// tree's current selection every time.
		contextMenu.setRemoveAllWhenShown( true );
		contextMenu.addMenuListener( new IMenuListener() {
	            public void menuAboutToShow( IMenuManager mgr ) {
	               contextMenu.add(UiPlugin.getDefault().getOperationMenuFactory().getContextMenu( viewer.getSelection() ));
	            }} );

		Menu menu = contextMenu.createContextMenu( viewer.getControl() );
		viewer.getControl().setMenu( menu );
		// Registering with the site lets workbench contributions join this menu, with the viewer
		// as its selection provider.
		getSite().registerContextMenu(contextMenu, viewer);
    }
}
