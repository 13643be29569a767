/* Stand-in for the GIS host's service handle: one server or file in the catalog. */
package net.refractions.udig.catalog;

public interface IService extends IResolve {
}
