/* Stand-in for GeoAPI's simple feature type, which GeoAPI 3.0.2 lacks. */
package org.opengis.feature.simple;

public interface SimpleFeatureType {
}
