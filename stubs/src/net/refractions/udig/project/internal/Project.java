/* Stand-in for the GIS host's project: its elements, and commands run against it. */
package net.refractions.udig.project.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.refractions.udig.project.IProject;
import net.refractions.udig.project.IProjectElement;

public class Project implements IProject {
    private final List<IProjectElement> elements = new CopyOnWriteArrayList<IProjectElement>();

    public List<IProjectElement> getElements() {
        return elements;
    }

    public void sendSync(Runnable command) {
        command.run();
    }
}
