/*
 * Outlines on the map the regions selected in the region view. The constructor finds the open
 * RegionOfInterestView and subscribes to its tree viewer's selection. selectionChanged rebuilds
 * the regions list from the selected RegionOfInterest elements, and draw paints each one as a red
 * outline. That list is the only state the two callbacks share.
 */
package com.renvolio.udig.roi.view;

import com.renvolio.udig.roi.internal.RegionOfInterest;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.refractions.udig.mapgraphic.MapGraphic;
import net.refractions.udig.mapgraphic.MapGraphicContext;
import net.refractions.udig.project.ui.ApplicationGIS;
import net.refractions.udig.ui.graphics.ViewportGraphics;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.geotools.geometry.jts.LiteShape;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * MapGraphic responsible to represent the selected regions of interest on the map.
 *
 */
public class RegionOfInterestMapGraphic implements MapGraphic, ISelectionChangedListener {

	/** The UID string */
	public static final String ID="com.renvolio.udig.roi.view.RegionOfInterestMapGraphic";
	List<RegionOfInterest>regions=new ArrayList<RegionOfInterest>();
	
	public RegionOfInterestMapGraphic(){
		// A one-element array lets the runnable hand the found view back, since captured locals
		// must be final. syncExec returns only after the lookup ran on the display thread, so the
		// view must already be open in the active page.
		final RegionOfInterestView[] viewHolder=new RegionOfInterestView[1];
		Display.getDefault().syncExec( new Runnable() {
			@Override
			public void run() {
				viewHolder[0]=(RegionOfInterestView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(RegionOfInterestView.VIEW_ID);
			}
		});
		viewHolder[0].getTreeviewer().addSelectionChangedListener(this);
	}
	
	@Override
	public void draw( MapGraphicContext context ) {
		// With nothing selected, nothing is drawn.
		if(regions.isEmpty()) return;
		ViewportGraphics graphics=context.getGraphics();
		for ( RegionOfInterest region : regions ) {
			CoordinateReferenceSystem crs=ApplicationGIS.getActiveMap().getViewportModel().getCRS();
			AffineTransform worldTransform=context.getViewportModel().worldToScreenTransform();
			// The shape is built in the active map's CRS, then LiteShape applies the
			// world-to-screen transform so the outline lands on screen pixels.
			LiteShape regionShape=new LiteShape(region.toShape(crs), worldTransform, false);
			graphics.setColor(Color.RED);
			graphics.draw(regionShape);
		}
	}

	@Override
    public void selectionChanged( SelectionChangedEvent event ) {
    	if ( event.getSelection() == null ) return;
		ISelection selection = event.getSelection();
		if ( !(selection instanceof TreeSelection) )
			return;
		TreeSelection tree = (TreeSelection) selection;
		// A fresh list replaces the old one, so a draw already looping over the previous list is
		// unaffected; selected non-region elements are left out.
		regions = new ArrayList<RegionOfInterest>();
		for ( Iterator<?> treeIter = tree.iterator(); treeIter.hasNext(); ) {
			Object obj = treeIter.next();
			if ( obj instanceof RegionOfInterest ){
				RegionOfInterest region = (RegionOfInterest) obj;
				regions.add(region);
			}
		}
    }
}
