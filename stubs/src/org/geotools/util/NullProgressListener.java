/* Replacement for GeoTools' progress listener that ignores progress. */
package org.geotools.util;

public class NullProgressListener {
}
