/* Stand-in for the GIS host's navigation commands. */
package net.refractions.udig.project.command.factory;

import net.refractions.udig.project.command.MapCommand;

import com.vividsolutions.jts.geom.Envelope;

public class NavigationCommandFactory {
    private static final NavigationCommandFactory INSTANCE = new NavigationCommandFactory();

    public static NavigationCommandFactory getInstance() {
        return INSTANCE;
    }

    /** A command that makes the map's viewport show the given box. */
    public MapCommand createSetViewportBBoxCommand(Envelope box) {
        return map -> map.getViewportModel().setBounds(box);
    }
}
