/* Replacement for GeoTools' feature collection. */
package org.geotools.feature;

import java.util.List;

import org.geotools.util.NullProgressListener;
import org.opengis.feature.Feature;
import org.opengis.feature.FeatureVisitor;

public class FeatureCollection<T, F extends Feature> {
    private final List<F> features;

    public FeatureCollection(List<F> features) {
        this.features = features;
    }

    /**
     * The progress argument is never used in this stub, whereas GeoTools' feature collections
     * report the visit's progress to the listener they are given.
     */
    public void accepts(FeatureVisitor visitor, NullProgressListener progress) {
        for (F feature : features)
            visitor.visit(feature);
    }
}
