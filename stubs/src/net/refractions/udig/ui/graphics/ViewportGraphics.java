/* Stand-in for the GIS host's viewport graphics, over Java2D. */
package net.refractions.udig.ui.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

public class ViewportGraphics {
    private final Graphics2D graphics;

    public ViewportGraphics(Graphics2D graphics) {
        this.graphics = graphics;
    }

    public void setColor(Color color) {
        graphics.setColor(color);
    }

    public void draw(Shape shape) {
        graphics.draw(shape);
    }
}
