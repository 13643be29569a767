/* Stand-in for the GIS host's project: the maps a user works with. */
package net.refractions.udig.project;

import java.util.List;

public interface IProject {
    List<IProjectElement> getElements();

    /** Runs the command before returning. */
    void sendSync(Runnable command);
}
