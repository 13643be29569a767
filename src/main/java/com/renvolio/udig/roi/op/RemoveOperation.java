/*
 * Removes a region of interest from the tree of the region of interest view; the removal is queued
 * on the display thread with asyncExec, so op returns before it takes place.
 */
package com.renvolio.udig.roi.op;

import com.renvolio.udig.roi.internal.RegionOfInterest;
import com.renvolio.udig.roi.view.RegionOfInterestView;

import net.refractions.udig.ui.operations.IOp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Removes the ROI from the region of interest view.
 * 
 */
public class RemoveOperation implements IOp {
	public void op( Display display, final Object target, IProgressMonitor monitor )throws Exception {
		// The cast happens here, before queuing, so a target of the wrong type fails inside op
		// rather than later on the UI thread.
		final RegionOfInterest region = (RegionOfInterest)target;
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				RegionOfInterestView view = ((RegionOfInterestView) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage().findView(RegionOfInterestView.VIEW_ID));
				view.getTreeviewer().remove(region);
			}
		});
	}
}
