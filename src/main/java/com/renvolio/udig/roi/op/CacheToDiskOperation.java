/*
 * Preloads onto disk the tiles of each WMS-C resource in a region of interest that fall inside the
 * region's shape, handling the resources one after another.
 */
package com.renvolio.udig.roi.op;

import com.renvolio.udig.roi.internal.RegionOfInterest;

import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;
import net.refractions.udig.catalog.wmsc.WMSCTileUtils;
import net.refractions.udig.ui.operations.IOp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class CacheToDiskOperation implements IOp {
	public void op( Display display, Object target, IProgressMonitor monitor )throws Exception {
		RegionOfInterest region = (RegionOfInterest) target;
		for( WMSCGeoResourceImpl geoResource : region.getResources() ){
			// The region's shape is requested in the CRS from each resource's info, so each tile
			// set is clipped by a shape in its own coordinates.
			WMSCTileUtils.preloadAllTilesOnDisk(geoResource.getTileSet(), region
					.toShape(geoResource.getInfo(monitor).getCRS()));
		}
	}
}
