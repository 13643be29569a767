/* Replacement for GeoTools' Java2D view of a JTS geometry, through JTS' ShapeWriter. */
package org.geotools.geometry.jts;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Geometry;

public class LiteShape extends Path2D.Double {
    private static final long serialVersionUID = 1L;

    public LiteShape(Geometry geometry, AffineTransform transform, boolean generalize) {
        super(new ShapeWriter().toShape(geometry), transform);
    }
}
