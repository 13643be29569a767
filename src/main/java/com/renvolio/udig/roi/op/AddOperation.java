package com.renvolio.udig.roi.op;

import com.renvolio.udig.roi.internal.RegionOfInterestUtils;

import net.refractions.udig.project.ILayer;
import net.refractions.udig.ui.operations.IOp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Adds a ROI from a layer in the layers view
 * 
 */
public class AddOperation implements IOp {
	/**
	 * Adds the selected layer to the list of ROIs
	 *
	 * @param display
	 * @param target
	 * @param monitor
	 * @throws Exception
	 */
	public void op( Display display, Object target, IProgressMonitor monitor )throws Exception {
		// The target is cast without a check, so this operation must only be enabled for layer
		// selections; anything else throws ClassCastException.
		ILayer layer = (ILayer) target;
		RegionOfInterestUtils.addToRegionsOfInterest(layer, monitor, display);
	}
}
