/*
 * Turns tree elements into label text. Regions show their identifier, features their ID, geo
 * resources the title from their info, and other resolves the name from their info. Anything else
 * falls back to the JFace default, and no custom images are supplied.
 */
package com.renvolio.udig.roi.view;

import com.renvolio.udig.roi.internal.RegionOfInterest;

import java.io.IOException;

import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.catalog.IResolve;
import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.opengis.feature.Feature;

/**
 * Responsible to collect the textual and visual representation of a {@link RegionOfInterest} item.
 */
public class RegionOfInterestLabelProvider extends LabelProvider {

    public String getText( Object element ) {
		if ( element instanceof RegionOfInterest ) {
			return ((RegionOfInterest)element).getIdentifier(); 
		}
		else if (element instanceof Feature){
			return ((SimpleFeatureImpl)element).getID();
		}
		else if ( element instanceof IGeoResource ) {
			try {
				return ((IGeoResource) element).getInfo(new NullProgressMonitor())
						.getTitle();
			} catch ( IOException e1 ) {
				// A failed info lookup is rethrown unchecked, with the IOException kept as the
				// cause, because getText cannot declare it.
				throw (RuntimeException) new RuntimeException().initCause(e1);
			}
		} else if ( element instanceof IResolve ) {
			try {
				return ((WMSCGeoResourceImpl) element).getInfo(new NullProgressMonitor()).getName();
			} catch ( IOException e ) {
				throw (RuntimeException) new RuntimeException().initCause(e);
			}
		} else
			return super.getText(element);
	}

	public Image getImage( Object element ) {
		// Defers to LabelProvider, so elements get no icon of their own.
		return super.getImage(element);
	}
}
