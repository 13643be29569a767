/* Stand-in for the GIS host's command that makes a map in a project. */
package net.refractions.udig.project.internal.commands;

import java.util.List;

import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.project.IMap;
import net.refractions.udig.project.IProject;
import net.refractions.udig.project.internal.MapImpl;
import net.refractions.udig.project.ui.ApplicationGIS;

public class CreateMapCommand implements Runnable {
    private final String name;
    private final List<IGeoResource> resources;
    private final IProject project;
    private IMap createdMap;

    public CreateMapCommand(String name, List<IGeoResource> resources, IProject project) {
        this.name = name;
        this.resources = resources;
        this.project = project;
    }

    public void run() {
        MapImpl map = new MapImpl(name);
        ApplicationGIS.addLayersToMap(map, resources, -1);
        project.getElements().add(map);
        createdMap = map;
    }

    public IMap getCreatedMap() {
        return createdMap;
    }
}
