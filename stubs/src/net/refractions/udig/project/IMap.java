/* Stand-in for the GIS host's map: its layers and its viewport. */
package net.refractions.udig.project;

import java.util.List;

import net.refractions.udig.project.command.MapCommand;
import net.refractions.udig.project.internal.ViewportModel;

public interface IMap extends IProjectElement {
    List<ILayer> getMapLayers();

    ViewportModel getViewportModel();

    void sendCommandSync(MapCommand command);
}
