/* Stand-in for the GIS host's map. */
package net.refractions.udig.project.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.refractions.udig.project.ILayer;
import net.refractions.udig.project.IMap;
import net.refractions.udig.project.command.MapCommand;

public class MapImpl extends ProjectElement implements IMap {
    private final List<ILayer> layers = new CopyOnWriteArrayList<ILayer>();
    private final ViewportModel viewportModel = new ViewportModel();

    public MapImpl(String name) {
        super(name);
    }

    public List<ILayer> getMapLayers() {
        return layers;
    }

    public ViewportModel getViewportModel() {
        return viewportModel;
    }

    /**
     * Runs the command at once on the calling thread, with no command queue and no undo, unlike
     * the map in uDig.
     */
    public void sendCommandSync(MapCommand command) {
        command.run(this);
    }
}
