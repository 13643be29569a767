/* Replacement for GeoTools' simple feature: an id and a geometry. */
package org.geotools.feature.simple;

import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.simple.SimpleFeature;

import com.vividsolutions.jts.geom.Geometry;

public class SimpleFeatureImpl implements SimpleFeature {
    private final String id;
    private final Geometry geometry;

    public SimpleFeatureImpl(String id, Geometry geometry) {
        this.id = id;
        this.geometry = geometry;
    }

    public String getID() {
        return id;
    }

    public GeometryAttribute getDefaultGeometryProperty() {
        // Only the value is kept, unlike GeoTools' geometry attribute, which also gives a
        // descriptor and bounds.
        return () -> geometry;
    }
}
