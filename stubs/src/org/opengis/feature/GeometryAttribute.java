/* Stand-in for GeoAPI's geometry attribute, which GeoAPI 3.0.2 lacks: a feature's geometry value. */
package org.opengis.feature;

public interface GeometryAttribute {
    Object getValue();
}
