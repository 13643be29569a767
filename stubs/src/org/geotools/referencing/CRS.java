/* Replacement for GeoTools' CRS helpers, handing on to Apache SIS. */
package org.geotools.referencing;

import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

public class CRS {
    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target,
            boolean lenient) throws FactoryException {
        // The lenient flag is ignored here; in GeoTools it permits transforms that lack
        // datum-shift information.
        return org.apache.sis.referencing.CRS.findOperation(source, target, null).getMathTransform();
    }
}
