/* Stand-in for the GIS host's map graphic context: where and in which viewport a map graphic draws. */
package net.refractions.udig.mapgraphic;

import net.refractions.udig.project.internal.ViewportModel;
import net.refractions.udig.ui.graphics.ViewportGraphics;

public class MapGraphicContext {
    private final ViewportGraphics graphics;
    private final ViewportModel viewportModel;

    public MapGraphicContext(ViewportGraphics graphics, ViewportModel viewportModel) {
        this.graphics = graphics;
        this.viewportModel = viewportModel;
    }

    public ViewportGraphics getGraphics() {
        return graphics;
    }

    public ViewportModel getViewportModel() {
        return viewportModel;
    }
}
