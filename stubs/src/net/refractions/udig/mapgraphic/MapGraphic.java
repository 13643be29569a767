/* Stand-in for the GIS host's map graphic: something that draws itself over the map. */
package net.refractions.udig.mapgraphic;

public interface MapGraphic {
    void draw(MapGraphicContext context);
}
