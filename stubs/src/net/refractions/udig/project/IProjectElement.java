/* Stand-in for the GIS host's project element: a named thing in a project, such as a map. */
package net.refractions.udig.project;

public interface IProjectElement {
    String getName();
}
