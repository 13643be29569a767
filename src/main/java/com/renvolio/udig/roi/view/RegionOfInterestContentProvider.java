/*
 * Supplies the tree for the region view: the input list gives the regions as roots, and each
 * region gives its resources. Those resources come from the identity-keyed structure cache
 * inherited from AbstractRegionContentProvider, or are fetched and cached on first request.
 * getElements goes through getChildren, so the input level and the region level share one path.
 * The inherited inputChanged and dispose are overridden with empty bodies, so listener
 * registration and cache clearing do not happen here.
 */
package com.renvolio.udig.roi.view;

import com.renvolio.udig.roi.internal.RegionOfInterest;

import java.util.List;

import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.catalog.IResolve;
import net.refractions.udig.catalog.IService;
import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * In case a coupling with the catalogue exists.
 *
 */
public class RegionOfInterestContentProvider extends AbstractRegionContentProvider implements ITreeContentProvider {

	public Object[] getChildren( Object parent ) {
		if(parent==null) return null;
		if ( parent instanceof List ){
			return ((List<RegionOfInterest>)parent).toArray();
		}else if(parent instanceof String){
			return new Object[0];
		}else{
			RegionOfInterest region=(RegionOfInterest)parent;
			// The cache is an IdentityHashMap, so only the same region instance hits; a cached
			// null list yields null rather than an empty array.
			if(structure.containsKey(region)){ 
				List<WMSCGeoResourceImpl> members=structure.get(region);
				return members!=null ? members.toArray() : null;
			}
			// update caches the list only when the region has an identifier; otherwise
			// getResources is called again on every request.
			update(region);
			return region.getResources().toArray();
		}
	}

	public Object getParent( Object element ) {
		if ( !(element instanceof IResolve) )
			return null;
		IResolve resolve = (IResolve) element;
		try {
			if ( element instanceof IService ) {
				if ( list != null && list.contains(resolve) )
					return list;
				return null;
			} else if ( element instanceof IGeoResource ) {
				// A resource's parent is the service it resolves to; any failure here is printed
				// and null is returned.
				return ((IGeoResource) element).resolve(IService.class, null);
			} else
				return null;
		}
		catch ( Throwable t ) {
			t.printStackTrace();
		}
		return null;
	}

	public boolean hasChildren( Object element ) {
		try {
			if ( element == null )
				return false;
			if ( element instanceof RegionOfInterest ){
				List<WMSCGeoResourceImpl> children=structure.get(element);
				if(children!=null){ 
					return !children.isEmpty();
				}
				// A region not yet cached is assumed to have children, so the viewer offers
				// expansion and asks getChildren later.
				return true;
			}else if ( element instanceof List && !((List) element).isEmpty() ){
				return true;
			}
			return false;
		}
		catch ( Throwable t ) {
			t.printStackTrace();
		}
		return false;
	}

	public Object[] getElements( Object inputElement ) {
		return getChildren(inputElement);
	}

	public void dispose() {
		// do nothing
	}

	public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) {
		// do nothing
	}

}
