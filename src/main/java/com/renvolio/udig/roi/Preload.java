/*
 * Makes sure the active project holds a named map when the workbench starts, registers two remote
 * services in the local catalog, and puts the region-of-interest map graphic layer on that map.
 * earlyStartup drives these steps in order. The map that addMap returns is the one that
 * loadMapGraphic checks and extends at the end. Each step first looks for an existing map, service
 * or layer, so a repeated startup reuses what is already there instead of adding a copy.
 */
package com.renvolio.udig.roi;

import com.renvolio.udig.roi.view.RegionOfInterestMapGraphic;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.refractions.udig.catalog.CatalogPlugin;
import net.refractions.udig.catalog.IGeoResource;
import net.refractions.udig.catalog.IResolve;
import net.refractions.udig.catalog.IService;
import net.refractions.udig.mapgraphic.internal.MapGraphicResource;
import net.refractions.udig.mapgraphic.internal.MapGraphicService;
import net.refractions.udig.project.ILayer;
import net.refractions.udig.project.IMap;
import net.refractions.udig.project.IProject;
import net.refractions.udig.project.IProjectElement;
import net.refractions.udig.project.internal.Project;
import net.refractions.udig.project.internal.ProjectElement;
import net.refractions.udig.project.internal.commands.CreateMapCommand;
import net.refractions.udig.project.ui.ApplicationGIS;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IStartup;

public class Preload implements IStartup{
    public void earlyStartup() {
        
        // The map is looked up by this name ignoring case, so a project element whose name differs
        // only in capitalization is reused.
        String mapName = "Northwind";
        String wfs = "https://www2.northwind.example/ows/wfspublic_4326/wfs?VERSION=1.1.0&SERVICE=WFS&REQUEST=GetCapabilities&";
        String wmsc = "http://beta.northwind.example/tilecache/?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetCapabilities&tiled=true";
        // build the map
        Project project = (Project) ApplicationGIS.getActiveProject();
        // The active project is cast to the internal Project type, and addMap relies on every
        // element of it being a ProjectElement. The map returned here is the one the map graphic
        // is added to last.
        IMap map = addMap(mapName, project);
        // add the wfs
        loadService( wfs );
        // add the wmsc
        loadService( wmsc );
        // add the map graphic
        loadMapGraphic(map);
    }
    /** Add the named map to the project - if not already there */
    private IMap addMap( String name, IProject project ) {
        // An empty project skips the search and gets a new map straight away.
        if( project.getElements().size() < 1 ) return createAndAddMap(name, project);
        for (Iterator< IProjectElement> i = project.getElements().iterator(); i.hasNext();) {
            ProjectElement pe = (ProjectElement) i.next();
            // The first element whose name matches ignoring case is returned and cast to IMap, so
            // an element with that name must be a map.
            if (pe.getName().equalsIgnoreCase(name)) {
                return (IMap)pe;
            }
        }
        // When no element matches, a new map is created and opened.
        return createAndAddMap(name, project);
    }

    /** Create the map */
    private IMap createAndAddMap( String name, IProject project ) {

        // The map starts with no layers; the map graphic layer is added to it later.
        List<IGeoResource> geoResources = Collections.emptyList();
        CreateMapCommand command = new CreateMapCommand(name, geoResources, project );
        // sendSync runs the command before it returns, which is why getCreatedMap can be read on
        // the next line.
        project.sendSync( command);
        IMap map = command.getCreatedMap();
        ApplicationGIS.openMap(map);
        return map;
    }
    
    private boolean loadService( String url ){
        IService service;
        // load the given service into the local catalog
        
        try {
            
            // The service factory builds candidate services for the URL; an empty result adds
            // nothing and still returns true.
            List<IService> match = CatalogPlugin.getDefault().getServiceFactory().createService( new URL(url) );
            if( match.isEmpty() )
                    return true;
            
            service = match.get(0);
            // Only the first candidate is used. Its identifier is looked up in the local catalog,
            // so a service registered on an earlier startup is not added again.
            IService found = CatalogPlugin.getDefault().getLocalCatalog().getById(IService.class, service.getIdentifier(), new NullProgressMonitor());
            if (found == null) {
                CatalogPlugin.getDefault().getLocalCatalog().add(service);
              
            return true;
        }
            else{
                return true;
            }
        }catch( Exception e ) {
           // Any failure, including a malformed URL, is logged through the plugin and returned as
           // false, and startup goes on with the next step.
           RegionOfInterestPlugin.log("Could not load the service " + url, e);
           return false;
        }    
    }
    private boolean loadMapGraphic( IMap map ){
        List<IGeoResource > list = new ArrayList<IGeoResource>();
        // If a layer whose ID ends with the map graphic's ID is already on the map, nothing is
        // added and true is returned.
        for( ILayer layer : map.getMapLayers()){
            if(layer.getID().toString().endsWith(RegionOfInterestMapGraphic.ID)){
                return true;
            }
        }
        List<IResolve> members;
        try {
            // Catalog errors are rethrown unchecked, with the IOException as the cause.
            members = CatalogPlugin.getDefault().getLocalCatalog().members( new NullProgressMonitor()) ;
        } catch (IOException e) {
            throw (RuntimeException) new RuntimeException().initCause(e);
        }
        
        for( IResolve resource : members){
            // Only map graphic services are searched. Each member whose identifier ends with the
            // ID is fetched from the local catalog as a MapGraphicResource and collected.
            if(resource instanceof MapGraphicService){                
                MapGraphicService service = (MapGraphicService) resource;
                try {
                    for( IResolve r : service.members(new NullProgressMonitor())){
                        if(r.getIdentifier().toString().endsWith(RegionOfInterestMapGraphic.ID)){
                            list.add(CatalogPlugin.getDefault().getLocalCatalog().getById(MapGraphicResource.class, r.getIdentifier(), new NullProgressMonitor()));
                        }
                    }
                } catch( IOException e ){
                    throw (RuntimeException) new RuntimeException().initCause(e);
                }
            }
        }
        // Whatever was collected, possibly nothing, is added to the map, and the method then
        // returns false.
        ApplicationGIS.addLayersToMap( map, list, -1 );
        return false;
    }
}
