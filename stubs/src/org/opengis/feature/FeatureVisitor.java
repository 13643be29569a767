/* Stand-in for GeoAPI's feature visitor, which GeoAPI 3.0.2 lacks. */
package org.opengis.feature;

public interface FeatureVisitor {
    void visit(Feature feature);
}
