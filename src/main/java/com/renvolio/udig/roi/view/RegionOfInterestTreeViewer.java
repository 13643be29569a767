/*
 * A virtual tree viewer for regions of interest, with catalog-style sorting, the region content
 * and label providers, and the plugin's region list as input.
 */
package com.renvolio.udig.roi.view;

import com.renvolio.udig.roi.RegionOfInterestPlugin;

import net.refractions.udig.catalog.ui.CatalogViewerSorter;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * TreeViewer showing the regions of interest with their content and label providers.
 */
public class RegionOfInterestTreeViewer extends TreeViewer {

	public RegionOfInterestTreeViewer( Composite parent ) {
		super(parent, SWT.VIRTUAL);
		setContentProvider(new RegionOfInterestContentProvider());
		setLabelProvider(new RegionOfInterestLabelProvider());
		setUseHashlookup(true);
		// Both providers must be in place before setInput, which asks the content provider for the
		// root elements.
		setInput( RegionOfInterestPlugin.getDefault().getRegionsOfInterest() );
		setSorter(new CatalogViewerSorter());
	}

}
