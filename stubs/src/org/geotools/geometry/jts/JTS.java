/* Replacement for GeoTools' JTS helpers, handing on to JTS and Apache SIS. */
package org.geotools.geometry.jts;

import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

public class JTS {
    /** A copy of the geometry with each coordinate passed through the transform. */
    public static Geometry transform(Geometry geometry, MathTransform transform) throws TransformException {
        Geometry result = (Geometry) geometry.clone();
        double[] point = new double[2];
        for (Coordinate c : result.getCoordinates()) {
            point[0] = c.x;
            point[1] = c.y;
            transform.transform(point, 0, point, 0, 1);
            c.x = point[0];
            c.y = point[1];
        }
        result.geometryChanged();
        return result;
    }

    public static Envelope toEnvelope(Geometry geometry) {
        return geometry.getEnvelopeInternal();
    }

    public static Geometry toGeometry(Envelope envelope) {
        return new GeometryFactory().toGeometry(envelope);
    }
}
