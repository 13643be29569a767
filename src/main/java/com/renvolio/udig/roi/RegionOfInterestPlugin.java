/*
 * Bundle activator that exposes a static instance, owns an instance-scoped preference store,
 * lazily supplies the list of regions of interest and broadcasts region change events. The
 * instance is stored when it is constructed and cleared on stop, so the static helpers log and
 * isDebugging work only while the bundle is active. Listeners sit in one static synchronized set
 * shared by all callers, and fire dispatches to a snapshot of that set.
 */
package com.renvolio.udig.roi;

import com.renvolio.udig.roi.internal.RegionOfInterest;
import com.renvolio.udig.roi.view.IRegionChangeEvent;
import com.renvolio.udig.roi.view.IRegionChangeListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.refractions.udig.catalog.CatalogPlugin;
import net.refractions.udig.core.WeakHashSet;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

public class RegionOfInterestPlugin extends Plugin {

    public static final String ID = "com.renvolio.udig.roi"; //$NON-NLS-1$

    private static RegionOfInterestPlugin plugin;
    private static final Set<IRegionChangeListener> listeners = Collections
            .synchronizedSet(new WeakHashSet<IRegionChangeListener>());

    private IPreferenceStore preferenceStore;

    private List<RegionOfInterest> regions;
    
    public RegionOfInterestPlugin() {
        plugin = this;
    }

    public static RegionOfInterestPlugin getDefault() {
        return plugin;
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The store is created here, so getPreferenceStore returns null before the bundle has
        // started.
        preferenceStore = new ScopedPreferenceStore(new InstanceScope(), getBundle().getSymbolicName());
    }

    private void handlerLoadingError(Exception e) {
    }

    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        plugin = null;
    }

    public static void log(String msg, Throwable t) {
        if (msg == null)
            msg = ""; //$NON-NLS-1$
        // A throwable that is an Exception is logged as an error; any other, such as an Error or a
        // null throwable, is logged as a warning.
        int status = t instanceof Exception ? Status.ERROR : Status.WARNING;
        getDefault().getLog().log(new Status(status, ID, 0, msg, t));
    }

    public static boolean isDebugging(String trace) {
        // True only when the plugin is in debug mode and the named option is set to true, ignoring
        // case.
        return getDefault().isDebugging() && "true".equalsIgnoreCase(Platform.getDebugOption(trace)); //$NON-NLS-1$
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    /*
     * Starts with an empty list of regions.
     */
    private void loadRegionsOfInterest() {
        // Collections.emptyList is immutable, so callers of getRegionsOfInterest cannot add
        // regions to the returned list.
        regions = Collections.emptyList();
    }

    public List<RegionOfInterest> getRegionsOfInterest() {
        // The list is loaded on the first request and then cached.
        if (regions == null) {
            loadRegionsOfInterest();
        }
        return regions;
    }

    public static void addListener(IRegionChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IRegionChangeListener listener) {
        listeners.remove(listener);
    }

    public void fire(IRegionChangeEvent event) {
        if (listeners.size() == 0)
            return;

        // Dispatch works on a copy taken under the set's lock. Listeners can then add or remove
        // themselves inside changed without concurrent modification, and the lock is not held
        // while they run.
        HashSet<IRegionChangeListener> copy = getListenersCopy();

        for (IRegionChangeListener listener : copy) {
            try {
                // A failing listener is logged and skipped, so the remaining listeners are still
                // notified.
                listener.changed(event);
            } catch (Throwable die) {
                CatalogPlugin.log(null, new Exception(die));
            }
        }
    }

    private HashSet<IRegionChangeListener> getListenersCopy() {
        HashSet<IRegionChangeListener> copy;
        synchronized (listeners) {
            copy = new HashSet<IRegionChangeListener>(listeners);
        }
        return copy;
    }

}
