/* Stand-in for GeoAPI's simple feature, which GeoAPI 3.0.2 lacks. */
package org.opengis.feature.simple;

import org.opengis.feature.Feature;

public interface SimpleFeature extends Feature {
    String getID();
}
