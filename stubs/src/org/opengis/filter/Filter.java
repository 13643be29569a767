/* Stand-in for GeoAPI's filter, which GeoAPI 3.0.2 lacks. */
package org.opengis.filter;

public interface Filter {
    /** Accepts nothing. */
    ExcludeFilter EXCLUDE = object -> false;

    boolean evaluate(Object object);
}
