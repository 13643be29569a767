package com.renvolio.udig.roi.internal;

import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import net.refractions.udig.catalog.internal.wmsc.WMSCGeoResourceImpl;

import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * A user-named geometry in its own CRS, together with the WMS-C tile sets chosen for it. The
 * resources list is stored as passed, not copied.
 */
public class RegionOfInterest {

    /** User identified shape information */
    private String identifier;
    private Geometry shape;
    private CoordinateReferenceSystem crs;
    private List<WMSCGeoResourceImpl> resources;

    /**
     * Create a new Region of Interest
     * 
     * @param name
     *                human readable identifier provided by the user
     * @param geom
     *                Geometry used to selected the shape of interest
     * @param crs
     *                CoordinateReferenceSystem used
     * @param resources
     *                list of WMSC tilesets
     */
    public RegionOfInterest(String name, Geometry geom,
            CoordinateReferenceSystem crs, List<WMSCGeoResourceImpl> resources) {
        this.identifier = name;
        this.shape = geom;
        this.crs = crs;
        this.resources = resources;
    }

    /**
     * List of WMSC TileSets used by this region of interest
     * 
     * @return list of WMSCGeoResourceImpl instances (each in their own crs)
     */
    public List<WMSCGeoResourceImpl> getResources() {
        return resources;
    }

    /**
     * Human readable identifier for this region provided by user
     * 
     * @return name the user provided
     */
    public String getIdentifier() {
        return identifier;
    }

    public Geometry getShape() {
        return shape;
    }

    public CoordinateReferenceSystem getCRS() {
        return crs;
    }

    /**
     * Reprojects the shape from this region's CRS into the given one. The true flag lets
     * CRS.findMathTransform settle for a lenient transform when exact datum shift data is
     * unavailable. Any failure returns null.
     */
    public Geometry toShape(CoordinateReferenceSystem crs) {
        try {
            MathTransform transform = CRS.findMathTransform(this.crs, crs, true);
            return JTS.transform(shape, transform);
        } catch (MismatchedDimensionException e) {
            return null;
        } catch (TransformException e) {
            return null;
        } catch (FactoryException e) {
            return null;
        }
    }

    /**
     * Envelope of this region transformed into the given crs.
     * 
     * @param crs target CoordinateReferenceSystem
     * @return envelope of the transformed shape
     */
    public ReferencedEnvelope toEnvelope(CoordinateReferenceSystem crs) {
        // The envelope is taken from the reprojected shape, so it depends on toShape succeeding.
        Geometry g = toShape(crs);
        return new ReferencedEnvelope(JTS.toEnvelope(g));
    }


}
