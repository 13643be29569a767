package com.renvolio.udig.roi.view;

import com.renvolio.udig.roi.internal.RegionOfInterest;

/**
 * Interface to be supported by events that carry information about region of interest (ROI) events.
 * @see RegionOfInterest
 */
public interface IRegionChangeEvent {

	/**
	 * Listeners switch on this type. AbstractRegionContentProvider reacts only to POST_CHANGE, so
	 * a new constant is ignored there unless it is handled.
	 */
	static enum Type {
        /**
         * post change notification with the ROI that changed.
         */
        POST_CHANGE,
        /**
         * pre close notification with all loaded ROIs.
         */
        PRE_CLOSE,
        /**
         * pre delete notification with the ROI that will be deleted.
         */
        PRE_DELETE
    }
	/**
	 * The event type, which can be POST_CHANGE, PRE_CLOSE or PRE_DELETE.
	 * @return An instance of type {@link IRegionChangeEvent.Type}.
	 */
	Type getType();
	/**
	 * The region that caused this event to be fired.
	 * @return An instance of type {@link RegionOfInterest}.
	 */
	RegionOfInterest getRegionOfInterest();
	/**
	 * The source of this event.
	 * @return The event source.
	 */
	Object getSource();
}
