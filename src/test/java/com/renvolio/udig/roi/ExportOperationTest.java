/*
 * Runs the export and disk-cache operations against the live workbench and checks the files they
 * leave behind, then checks the MapInfo projection lookup. Each operation test adds the sample
 * region with Workbench.addRegion and picks an operation from its context menu. When a folder is
 * needed, the test puts the target path on the clipboard and then answers the native folder dialog
 * with keystrokes. It waits until the named job is gone before reading files. TILES is the
 * expected result for both outputs: exported paths drop the resolution level, and cache paths
 * insert an EPSG folder.
 */
package com.renvolio.udig.roi;

import static com.renvolio.udig.roi.Workbench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.sis.referencing.CommonCRS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.renvolio.udig.roi.internal.RegionOfInterest;
import com.renvolio.udig.roi.internal.RegionOfInterestUtils;

public class ExportOperationTest {
    /** The tiles of the sample region, by tile set, resolution and col_row, worked out by hand from its corners. */
    private static final Set<String> TILES = new TreeSet<String>(Arrays.asList("world/0/1_0", "world/1/2_1",
            "world/2/4_3", "utm33/0/0_2", "utm33/0/1_2", "utm33/1/1_5", "utm33/1/2_5", "utm33/2/3_10", "utm33/2/3_11",
            "utm33/2/4_11"));

    /**
     * Used both as the operation's menu text for runOp and as the job name that waitForJob looks
     * for.
     */
    private static final String EXPORT = "Export Region of Interest";

    @After
    public void clear() {
        // Empties the view after each test, so one test's region never shows up in the next test's
        // regions() or export.
        removeRegions();
    }

    @Test
    public void exportWritesEachTileWithItsTabAndIndexesThemInSeamlessXml() throws Exception {
        RegionOfInterest region = addRegion();
        Path folder = Files.createTempDirectory("roi");
        // The first run presses Escape in the folder dialog, so the folder must still be empty
        // afterwards.
        runOp(region, EXPORT);
        answerFolderDialog(true);
        waitForJob(EXPORT);
        assertEquals(0, folder.toFile().list().length);

        // The path has to be on the clipboard before the dialog opens, because answerFolderDialog
        // pastes it with Ctrl+V.
        copy(folder.toString());
        runOp(region, EXPORT);
        answerFolderDialog(false);
        waitForJob(EXPORT);
        String seamless = Files.readString(folder.resolve("seamless.xml"));
        assertTrue(seamless, seamless.trim().endsWith("</tileSyncExport>"));
        // Exported files are not split by resolution, so the level is removed from each path:
        // "world/0/1_0" becomes "world/1_0" and "utm33/2/3_10" becomes "utm33/3_10". No two of the
        // ten entries collide after this.
        Set<String> expected = TILES.stream().map(t -> t.replaceAll("/\\d/", "/")).collect(Collectors.toCollection(TreeSet::new));
        Set<String> listed = new TreeSet<String>();
        // \w does not match '/', so each match is exactly a tile set folder and a col_row name,
        // such as "utm33/1_5".
        Matcher image = Pattern.compile("<image>(\\w+/\\w+)\\.png</image>").matcher(seamless);
        while (image.find())
            listed.add(image.group(1));
        assertEquals(expected, listed);
        for (String tile : expected) {
            assertTrue(tile, folder.resolve(tile + ".png").toFile().isFile());
            assertTrue(tile, folder.resolve(tile + ".tab").toFile().isFile());
        }
        // world 1_0 at the first resolution is the eastern half of the world: 256 pixels a tile
        String tab = Files.readString(folder.resolve("world/1_0.tab"));
        // Each line pairs a world corner with a pixel corner. Column 1 times 256 pixels puts the
        // left edge at x 256, and row 0 puts the top at y 0.
        assertTrue(tab, tab.contains("(0.0,90.0) (256,0) Label \"Top Left\""));
        assertTrue(tab, tab.contains("(180.0,-90.0) (512,256) Label \"Bottom Right\""));
        // This is the same code that getProjection gives for WGS 84, which is checked at the end
        // of this class.
        assertTrue(tab, tab.contains("CoordSys Earth Projection 1, 104"));
        // Reads seamless.xml as XML, so the test also fails if the index is not well-formed.
        NodeList tileSets = index(folder).getElementsByTagName("tileset");
        Set<String> titles = new TreeSet<String>();
        for (int i = 0; i < tileSets.getLength(); i++)
            titles.add(((Element) tileSets.item(i)).getAttribute("title"));
        // The TreeSet orders the titles alphabetically, so the order in which the tile sets were
        // written does not matter.
        assertEquals(new TreeSet<String>(Arrays.asList("Lakes & rivers (UTM zone 33N)", "World (WGS 84)")), titles);
    }

    @Test
    public void cancellingPartWayClosesTheIndex() throws Exception {
        RegionOfInterest region = addRegion();
        Path folder = Files.createTempDirectory("roi");
        // Emptying the cache forces the export to fetch its first tile over HTTP instead of
        // reading it from disk.
        delete(new File(System.getProperty("wmsc.cache")));
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free port. Pointing the proxy at this socket, which accepts but never
        // replies, holds the export on its first tile. The one-minute timeout makes accept throw
        // rather than hang if no request ever arrives.
        try (ServerSocket stalled = new ServerSocket(0)) {
            stalled.setSoTimeout(60000);
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            copy(folder.toString());
            runOp(region, EXPORT);
            answerFolderDialog(false);
            Socket request = stalled.accept(); // the first tile's request, left unanswered
            // Cancel is pressed while the first request is still pending. The button is found by
            // walking every control of the progress shell with this exact title.
            waitFor("the export's Cancel button", () -> {
                for (Shell shell : Display.getDefault().getShells())
                    if (shell.getText().equals("Exporting Region Of Interest"))
                        for (Control control : all(shell))
                            if (control instanceof Button && ((Button) control).getText().equals("Cancel")) {
                                control.notifyListeners(SWT.Selection, new Event());
                                return true;
                            }
                return false;
            });
            // Closing both sockets ends the pending request, so the cancelled job can finish.
            stalled.close();
            request.close();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        waitForJob(EXPORT);
        // Both tile set elements are present and the file parses even though the export stopped
        // part way through.
        assertEquals(2, index(folder).getElementsByTagName("tileset").getLength());
    }

    @Test
    public void cacheToDiskFillsTheCacheWithExactlyTheRegionsTiles() throws Exception {
        File cache = new File(System.getProperty("wmsc.cache"));
        delete(cache);
        runOp(addRegion(), "Cache Region of Interest to Disk");
        waitForJob("Cache Region of Interest to Disk");
        Set<String> cached = new TreeSet<String>();
        try (Stream<Path> files = Files.walk(cache.toPath())) {
            // Collects each regular file under the cache as a path relative to the cache root.
            files.filter(Files::isRegularFile).forEach(file -> cached.add(cache.toPath().relativize(file).toString()));
        }
        // The first slash becomes the CRS folder: "world/0/1_0" is expected as
        // "world/EPSG_4326/0/1_0.png", and "utm33/1/2_5" as "utm33/EPSG_32633/1/2_5.png".
        assertEquals(TILES.stream().map(t -> t.replaceFirst("/", t.startsWith("world") ? "/EPSG_4326/" : "/EPSG_32633/") + ".png")
                .collect(Collectors.toCollection(TreeSet::new)), cached);
    }

    @Test
    public void projectionIsMapInfosCodeForTheCrsName() throws Exception {
        assertEquals("Earth Projection 1, 104", RegionOfInterestUtils.getProjection(CommonCRS.WGS84.normalizedGeographic()));
        // The CRSs built by named() share a datum and spheroid and differ only in name. The two
        // names also differ in the case of their prefix.
        assertEquals("Earth Projection 1, 116", RegionOfInterestUtils.getProjection(named("epsg:gda 94")));
        assertEquals("Earth Projection 1, 104", RegionOfInterestUtils.getProjection(named("EPSG:NAD 83")));
    }

    private static CoordinateReferenceSystem named(String name) throws Exception {
        // Builds a geographic CRS with a GRS 1980 spheroid and the given name, using the first CRS
        // factory found.
        return ((CRSFactory) ReferencingFactoryFinder.getCRSFactories(null).iterator().next()).createFromWKT("GEOGCS[\""
                + name + "\", DATUM[\"D\", SPHEROID[\"GRS 1980\", 6378137, 298.257222101]], PRIMEM[\"Greenwich\", 0],"
                + " UNIT[\"degree\", 0.0174532925199433]]");
    }

    private static Document index(Path folder) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(folder.resolve("seamless.xml").toFile());
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path. That case is treated as having
        // no children, so deleting a missing path does nothing.
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children)
            delete(child);
        file.delete();
    }
}
