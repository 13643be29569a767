/*
 * Checks how RegionOfInterestPlugin.fire dispatches to listeners. A listener that throws does not
 * stop the ones registered after it, and its exception reaches the platform log as an ERROR
 * status. A removed listener is no longer called. Listeners are registered through static methods,
 * so the finally block removes all three to keep them from reacting in later tests.
 */
package com.renvolio.udig.roi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

import com.renvolio.udig.roi.internal.RegionOfInterest;
import com.renvolio.udig.roi.view.IRegionChangeEvent;
import com.renvolio.udig.roi.view.IRegionChangeListener;

public class RegionOfInterestPluginTest {
    @Test
    public void fireReachesEveryListenerLogsAThrowerAndSkipsRemovedOnes() {
        List<String> calls = new ArrayList<String>();
        List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener log = (status, plugin) -> logged.add(status);
        IRegionChangeListener first = event -> calls.add("first");
        IRegionChangeListener thrower = event -> {
            throw new IllegalStateException("listener failed");
        };
        IRegionChangeListener last = event -> calls.add("last");
        // A minimal event: none of these listeners reads it, so the region can be null.
        IRegionChangeEvent event = new IRegionChangeEvent() {
            public Type getType() {
                return Type.POST_CHANGE;
            }

            public RegionOfInterest getRegionOfInterest() {
                return null;
            }

            public Object getSource() {
                return this;
            }
        };
        // The log listener must be added before fire, or the thrower's status would not be
        // captured.
        Platform.addLogListener(log);
        try {
            for (IRegionChangeListener listener : Arrays.asList(first, thrower, last))
                RegionOfInterestPlugin.addListener(listener);
            RegionOfInterestPlugin.getDefault().fire(event);
            // Sorting makes the check independent of the order in which fire calls the listeners.
            calls.sort(null);
            assertEquals(Arrays.asList("first", "last"), calls);
            // The logged status wraps the listener's exception one level down, so the message is
            // read from the cause.
            assertTrue(logged.stream().anyMatch(status -> status.getSeverity() == IStatus.ERROR
                    && status.getException().getCause().getMessage().equals("listener failed")));

            RegionOfInterestPlugin.removeListener(first);
            calls.clear();
            RegionOfInterestPlugin.getDefault().fire(event);
            // Only "last" remains: first was removed, and the thrower adds nothing.
            assertEquals(Arrays.asList("last"), calls);
        } finally {
            Platform.removeLogListener(log);
            for (IRegionChangeListener listener : Arrays.asList(first, thrower, last))
                RegionOfInterestPlugin.removeListener(listener);
        }
    }
}
