package com.renvolio.udig.roi.view;

import java.util.EventListener;

/**
 * Interface for listeners to receive notification of events that pertain to regions of interest.
 * @see IRegionChangeEvent
 */
public interface IRegionChangeListener extends EventListener {
	/**
	 * This method will be called to notify listeners of region of interest events.
	 * @param event
	 * @see RegionOfInterestPlugin#addListener(IRegionChangeListener)
	 * @see RegionOfInterestPlugin#removeListener(IRegionChangeListener)
	 */
	public void changed(IRegionChangeEvent event);
}
