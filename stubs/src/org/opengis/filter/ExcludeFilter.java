/* Stand-in for GeoAPI's exclude filter, which GeoAPI 3.0.2 lacks. */
package org.opengis.filter;

public interface ExcludeFilter extends Filter {
}
