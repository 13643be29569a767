/* Replacement for GeoTools' referenced envelope: a JTS envelope. */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Envelope;

public class ReferencedEnvelope extends Envelope {
    public ReferencedEnvelope(Envelope envelope) {
        super(envelope);
    }
}
