/* Replacement for GeoTools' GML geometry encoder, through JTS' GMLWriter. */
package org.geotools.gml.producer;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.gml2.GMLWriter;

public class GeometryTransformer {
    private boolean omitXMLDeclaration;

    public void setOmitXMLDeclaration(boolean omit) {
        omitXMLDeclaration = omit;
    }

    public String transform(Object geometry) {
        // Output is JTS' GML2 text, trimmed; unlike GeoTools' transformer, there are no decimals
        // or indentation settings.
        String gml = new GMLWriter(true).write((Geometry) geometry).trim();
        return omitXMLDeclaration ? gml : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + gml; //$NON-NLS-1$
    }
}
