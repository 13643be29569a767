/* Replacement for GeoTools' JTS factory finder. */
package org.geotools.geometry.jts;

import java.util.Map;

import com.vividsolutions.jts.geom.GeometryFactory;

public class JTSFactoryFinder {
    public static GeometryFactory getGeometryFactory(Map<?, ?> hints) {
        return new GeometryFactory();
    }
}
