/* Replacement for GeoTools' referencing factory finder: Apache SIS' CRS factory. */
package org.geotools.referencing;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.sis.referencing.factory.GeodeticObjectFactory;
import org.opengis.referencing.crs.CRSFactory;

public class ReferencingFactoryFinder {
    public static Set<CRSFactory> getCRSFactories(Map<?, ?> hints) {
        return Collections.singleton(new GeodeticObjectFactory());
    }
}
