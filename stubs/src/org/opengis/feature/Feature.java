/* Stand-in for GeoAPI's feature type, which GeoAPI 3.0.2 lacks. */
package org.opengis.feature;

public interface Feature {
    GeometryAttribute getDefaultGeometryProperty();
}
