/* Replacement for GeoTools' feature source: features held in memory, queried by filter. */
package org.geotools.data;

import java.util.ArrayList;
import java.util.List;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.Feature;
import org.opengis.filter.Filter;

public class FeatureSource<T, F extends Feature> {
    private final List<F> features;

    public FeatureSource(List<F> features) {
        this.features = features;
    }

    /**
     * Filters the whole held list in memory on each call and never throws, whereas GeoTools'
     * FeatureSource is an interface whose getFeatures is declared to throw IOException.
     */
    public FeatureCollection<T, F> getFeatures(Filter filter) {
        List<F> matches = new ArrayList<F>();
        for (F feature : features)
            if (filter.evaluate(feature))
                matches.add(feature);
        return new FeatureCollection<T, F>(matches);
    }
}
