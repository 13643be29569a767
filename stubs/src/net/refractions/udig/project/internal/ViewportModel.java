/* Stand-in for the GIS host's viewport: the world box that a map shows, fitted into its canvas. */
package net.refractions.udig.project.internal;

import java.awt.geom.AffineTransform;

import net.refractions.udig.project.ui.ApplicationGIS;

import org.apache.sis.referencing.CommonCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import com.vividsolutions.jts.geom.Envelope;

public class ViewportModel {
    private volatile Envelope bounds = new Envelope(-180, 180, -90, 90);
    private volatile int width = 1, height = 1;

    public CoordinateReferenceSystem getCRS() {
        return CommonCRS.WGS84.normalizedGeographic();
    }

    public Envelope getBounds() {
        return bounds;
    }

    public void setBounds(Envelope box) {
        bounds = new Envelope(box);
        ApplicationGIS.fireChanged();
    }

    public void setScreenSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    /** Maps the bounds, centred and at one scale for both axes, onto the canvas; y grows downwards there. */
    public AffineTransform worldToScreenTransform() {
        Envelope box = bounds;
        double scale = Math.min(width / box.getWidth(), height / box.getHeight());
        AffineTransform transform = AffineTransform.getTranslateInstance(width / 2.0, height / 2.0);
        transform.scale(scale, -scale);
        transform.translate(-box.centre().x, -box.centre().y);
        return transform;
    }
}
