/* Stand-in for the GIS host's project element base class. */
package net.refractions.udig.project.internal;

import net.refractions.udig.project.IProjectElement;

public abstract class ProjectElement implements IProjectElement {
    private final String name;

    protected ProjectElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
