package com.renvolio.udig.roi.view;

import com.renvolio.udig.roi.RegionOfInterestPlugin;
import com.renvolio.udig.roi.internal.RegionOfInterest;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;
import net.refractions.udig.ui.PlatformGIS;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;

/**
 * Superclass for region content providers. Keeps the resources of each region of interest
 * and tracks region change events.
 * @see IRegionChangeListener
 */
public class AbstractRegionContentProvider implements IRegionChangeListener{

	/**
	 * Keyed by identity, not equals, so two equal regions keep separate resource lists; lookups
	 * must use the same instance the viewer holds.
	 */
	protected final Map<RegionOfInterest, List<WMSCGeoResourceImpl>> structure=new IdentityHashMap<RegionOfInterest, List<WMSCGeoResourceImpl>>();
	protected List<RegionOfInterest> list;
	protected Viewer viewer;

	@Override
	public void changed( IRegionChangeEvent event ) {
		// Only POST_CHANGE refreshes the cache; PRE_CLOSE and PRE_DELETE events leave it
		// untouched.
		if(event.getType()!=IRegionChangeEvent.Type.POST_CHANGE) return;
		RegionOfInterest regionOfInterest=event.getRegionOfInterest();
		structure.put(regionOfInterest, regionOfInterest.getResources());
	}
	/**
	 * Force viewer to respect model changes. To be called if the model changes.
	 * The refresh runs asynchronously in the display thread.
	 * @param region
	 */
	public void refresh( final RegionOfInterest region ) {
	    if( PlatformUI.getWorkbench().isClosing() ) {
	        return;
	    }
		Runnable refreshTask = new Runnable(){
			public void run() {
				if(viewer instanceof TreeViewer){ 
					TreeViewer treeViewer=(TreeViewer)viewer;
					treeViewer.refresh(region, true);
				}
				else viewer.refresh();
			}
		};
		// The task runs later on the display thread, so viewer is read when it runs, not when
		// refresh is called.
		PlatformGIS.asyncInDisplayThread(refreshTask, true);
	}
	/**
	 * Hard update method for a certain node.
	 * @param region
	 */
	public void update(final RegionOfInterest region){
		if(region == null) return;
		// Regions without an identifier are never cached.
		if(region.getIdentifier() == null) return;
		structure.put(region, region.getResources());
	}

	public void inputChanged( Viewer newViewer, Object oldInput, Object newInput) {
		if ( oldInput == newInput )
			return;
		viewer = newViewer;
		if ( list != null ){
			// Unregister before the input is swapped so the plugin holds this listener at most
			// once.
			RegionOfInterestPlugin.removeListener(this);
		}
		// Any input that is not a List clears the list, and then no listener is registered.
		list = newInput instanceof List ? (List<RegionOfInterest>) newInput : null;
		if ( list != null ) {
			RegionOfInterestPlugin.addListener(this);
		}
	}

	public void dispose() {
		if(structure!=null){ 
			for ( RegionOfInterest region : structure.keySet() ) {
				List<WMSCGeoResourceImpl> children=structure.get(region);
				if(children!=null) children.clear();
			}
			structure.clear();
		}
	}

}
