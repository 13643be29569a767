/*
 * Replacement for the remote WMS-C tile server that Preload's URL names, which cannot be reached
 * here. It answers GetCapabilities with the tile sets of its settings file and GetMap with a PNG
 * of the requested size drawn from the request's box. It also takes request lines that carry an
 * absolute URL, so the program reaches it as its HTTP proxy.
 * usage: java wmscserver.WMSCServer SETTINGS PORT
 */
package wmscserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WMSCServer {
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (FileReader reader = new FileReader(args[0], StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, settings);
            } catch (RuntimeException e) {
                // Failures come back as plain text with status 400, whereas a WMS 1.1.1 server
                // reports them as a service exception XML document.
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, Properties settings) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8).toUpperCase(),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String request = query.getOrDefault("REQUEST", "");
        if (request.equalsIgnoreCase("GetCapabilities"))
            send(exchange, 200, "application/vnd.ogc.wms_xml", capabilities(settings).getBytes(StandardCharsets.UTF_8));
        else if (request.equalsIgnoreCase("GetMap"))
            send(exchange, 200, "image/png", map(query, settings));
        else
            send(exchange, 400, "text/plain", "Unknown REQUEST".getBytes(StandardCharsets.UTF_8));
    }

    private static String capabilities(Properties settings) {
        StringBuilder sets = new StringBuilder(), layers = new StringBuilder();
        for (String name : settings.getProperty("tilesets").split("\\s+")) {
            String srs = settings.getProperty(name + ".srs");
            String[] box = settings.getProperty(name + ".bbox").split(",");
            sets.append("<TileSet><SRS>").append(srs).append("</SRS><BoundingBox SRS=\"").append(srs)
                    .append("\" minx=\"").append(box[0]).append("\" miny=\"").append(box[1]).append("\" maxx=\"")
                    .append(box[2]).append("\" maxy=\"").append(box[3]).append("\"/><Resolutions>")
                    .append(settings.getProperty(name + ".resolutions")).append("</Resolutions><Width>")
                    .append(settings.getProperty("size")).append("</Width><Height>").append(settings.getProperty("size"))
                    .append("</Height><Format>").append(settings.getProperty("format")).append("</Format><Layers>")
                    .append(name).append("</Layers><Styles/></TileSet>\n");
            layers.append("<Layer><Name>").append(name).append("</Name><Title>")
                    .append(settings.getProperty(name + ".title").replace("&", "&amp;").replace("<", "&lt;")).append("</Title><SRS>").append(srs)
                    .append("</SRS></Layer>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WMT_MS_Capabilities version=\"1.1.1\">\n"
                + "<Service><Name>OGC:WMS</Name><Title>WMS-C tile server</Title></Service>\n<Capability>\n"
                + "<VendorSpecificCapabilities>\n" + sets + "</VendorSpecificCapabilities>\n"
                + "<Layer><Title>Tile sets</Title>\n" + layers + "</Layer>\n</Capability>\n</WMT_MS_Capabilities>\n";
    }

    /**
     * The result is always PNG at the requested size; FORMAT, SRS and STYLES are never read,
     * unlike a WMS server, which renders in the requested format and reference system.
     */
    private static byte[] map(Map<String, String> query, Properties settings) throws IOException {
        int width = Integer.parseInt(query.get("WIDTH")), height = Integer.parseInt(query.get("HEIGHT"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // A layer that is missing from the settings is painted in the fallback colour rather than
        // refused, where a WMS server answers with a LayerNotDefined exception.
        graphics.setColor(new Color(Integer.parseInt(settings.getProperty(query.get("LAYERS") + ".color", "dddddd"), 16)));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.DARK_GRAY);
        graphics.drawRect(0, 0, width - 1, height - 1);
        int y = 15;
        for (String value : query.get("BBOX").split(","))
            graphics.drawString(value, 5, y += 15);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
