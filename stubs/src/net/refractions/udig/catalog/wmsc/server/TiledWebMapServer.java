/* Stand-in for the GIS host's WMS-C client: reads a server's tile sets and fetches tile images. */
package net.refractions.udig.catalog.wmsc.server;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.vividsolutions.jts.geom.Envelope;

public class TiledWebMapServer {
    private final URL url;
    private List<TileSet> tileSets;

    public TiledWebMapServer(URL capabilities) {
        url = capabilities;
    }

    /** The tile sets of the server's capabilities document, read on first use. */
    public synchronized List<TileSet> getTileSets() throws IOException {
        if (tileSets != null)
            return tileSets;
        Document doc;
        try (InputStream in = url.openStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Could not read the capabilities of " + url, e); //$NON-NLS-1$
        }
        Map<String, String> titles = new HashMap<String, String>();
        NodeList layers = doc.getElementsByTagName("Layer"); //$NON-NLS-1$
        for (int i = 0; i < layers.getLength(); i++) {
            Element layer = (Element) layers.item(i);
            titles.put(text(layer, "Name"), text(layer, "Title")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        List<TileSet> list = new ArrayList<TileSet>();
        NodeList sets = doc.getElementsByTagName("TileSet"); //$NON-NLS-1$
        for (int i = 0; i < sets.getLength(); i++) {
            Element set = (Element) sets.item(i);
            Element box = (Element) set.getElementsByTagName("BoundingBox").item(0); //$NON-NLS-1$
            String[] res = text(set, "Resolutions").trim().split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$
            double[] resolutions = new double[res.length];
            for (int r = 0; r < res.length; r++)
                resolutions[r] = Double.parseDouble(res[r]);
            String name = text(set, "Layers"); //$NON-NLS-1$
            list.add(new TileSet(this, text(set, "SRS"), new Envelope( //$NON-NLS-1$
                    Double.parseDouble(box.getAttribute("minx")), Double.parseDouble(box.getAttribute("maxx")), //$NON-NLS-1$ //$NON-NLS-2$
                    Double.parseDouble(box.getAttribute("miny")), Double.parseDouble(box.getAttribute("maxy"))), //$NON-NLS-1$ //$NON-NLS-2$
                    resolutions, Integer.parseInt(text(set, "Width")), Integer.parseInt(text(set, "Height")), //$NON-NLS-1$ //$NON-NLS-2$
                    text(set, "Format"), name, titles.getOrDefault(name, name))); //$NON-NLS-1$
        }
        tileSets = list;
        return list;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** Fetches the image of one tile with a GetMap request. */
    BufferedImage getMap(TileSet set, Envelope box) throws IOException {
        String base = url.toString();
        URL request = new URL(base.substring(0, base.indexOf('?') + 1)
                + "SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&TILED=true&STYLES=&LAYERS=" //$NON-NLS-1$
                + URLEncoder.encode(set.getLayers(), StandardCharsets.UTF_8) + "&SRS=" + set.getSRS() + "&FORMAT=" //$NON-NLS-1$ //$NON-NLS-2$
                + URLEncoder.encode(set.getFormat(), StandardCharsets.UTF_8) + "&WIDTH=" + set.getWidth() + "&HEIGHT=" //$NON-NLS-1$ //$NON-NLS-2$
                + set.getHeight() + "&BBOX=" + box.getMinX() + "," + box.getMinY() + "," + box.getMaxX() + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + box.getMaxY());
        BufferedImage image = ImageIO.read(request);
        if (image == null)
            throw new IOException("No image from " + request); //$NON-NLS-1$
        return image;
    }
}
