/*
 * Stand-in for the GIS host's file data source: a file of WKT geometries, one a line, in WGS 84
 * longitude/latitude, served as a feature source whose features are named after their line.
 */
package net.refractions.udig.catalog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.sis.referencing.CommonCRS;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

public class WKTGeoResource implements IGeoResource {
    private final URL id;
    private final String name;
    private final FeatureSource<SimpleFeatureType, SimpleFeature> source;
    private final Envelope bounds = new Envelope();

    public WKTGeoResource(File file) throws IOException {
        id = file.toURI().toURL();
        name = file.getName().replaceFirst("\\.[^.]*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        List<SimpleFeature> features = new ArrayList<SimpleFeature>();
        WKTReader reader = new WKTReader();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank())
                continue;
            try {
                Geometry geometry = reader.read(line);
                bounds.expandToInclude(geometry.getEnvelopeInternal());
                features.add(new SimpleFeatureImpl(name + "." + (features.size() + 1), geometry)); //$NON-NLS-1$
            } catch (ParseException e) {
                throw new IOException(file + ": " + e.getMessage(), e); //$NON-NLS-1$
            }
        }
        source = new FeatureSource<SimpleFeatureType, SimpleFeature>(features);
    }

    public URL getIdentifier() {
        return id;
    }

    public Envelope getBounds() {
        return bounds;
    }

    public IGeoResourceInfo getInfo(IProgressMonitor monitor) {
        return new IGeoResourceInfo(name, name, CommonCRS.WGS84.normalizedGeographic());
    }

    public <T> T resolve(Class<T> adaptee, IProgressMonitor monitor) throws IOException {
        return adaptee == FeatureSource.class ? adaptee.cast(source) : IGeoResource.super.resolve(adaptee, monitor);
    }

    public boolean canResolve(Class<?> adaptee) {
        return adaptee == FeatureSource.class || IGeoResource.super.canResolve(adaptee);
    }
}
