/* Stand-in for the GIS host's map command: a change run against a map. */
package net.refractions.udig.project.command;

import net.refractions.udig.project.IMap;

public interface MapCommand {
    void run(IMap map);
}
