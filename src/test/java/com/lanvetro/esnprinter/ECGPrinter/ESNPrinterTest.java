/*
 * Tests the ECG printer end to end on synthetic records from EdfSamples, each written into a JUnit
 * temporary folder. The tests cover the command-line entry rendering a folder to Data.svg and
 * Data.png, and how printECG handles RR lists and a 200 Hz record. They also cover getEdfImage
 * fetching a record over a local WebDAV stub with right and wrong credentials. Outputs are
 * compared as whole SVG strings, so rendering must give identical text for identical input.
 */
package com.lanvetro.esnprinter.ECGPrinter;

import com.lanvetro.esnprinter.EdfSamples;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.webdav.WebDavStub;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.*;

class ESNPrinterTest {

    @TempDir
    Path dir;

    @Test
    void mainRendersFolderRecordToSvgAndPng() throws Exception {
        Files.writeString(dir.resolve("rec.json"), EdfSamples.json(500, 75, 10, 0.2, ""));

        // Main gets the folder as a path ending in a slash, and the assertions below expect
        // Data.svg and Data.png inside it.
        Main.main(new String[]{dir + "/"});

        // 12 leads + the rhythm strip, each one polyline of 1000+ points (label glyphs have curves)
        String svg = Files.readString(dir.resolve("Data.svg"));
        // A match needs path data made only of M, L, digits and spaces, with more than 1000 pieces
        // after splitting on L, that is at least 1000 line segments. Glyph paths use other
        // commands and fail the regex.
        assertEquals(13, Arrays.stream(svg.split(" d=\"")).skip(1).map(p -> p.substring(0, p.indexOf('"')))
                .filter(d -> d.matches("M[\\d L]+") && d.split("L").length > 1000).count());
        BufferedImage png = ImageIO.read(dir.resolve("Data.png").toFile());
        assertTrue(png.getWidth() > 1000 && png.getHeight() > 700);
    }

    /** RR intervals from the record: one value, values with spaces, and an empty string (printed as if absent). */
    @Test
    void printEcgTakesRrsOfOneValueWithSpacesOrEmpty() throws Exception {
        String absent = ESNPrinter.printECG(EdfSamples.json(500, 75, 10, 0.2, ",\"PrintCSSRR\":3"), "SVG");
        assertEquals(absent, ESNPrinter.printECG(EdfSamples.json(500, 75, 10, 0.2, ",\"PrintCSSRR\":3,\"RRs\":\"\""), "SVG"));
        // Both a single value and a comma-separated list with spaces must produce a valid SVG that
        // differs from the output with no RRs.
        for (String rrs : new String[]{"800", "800, 800, 800"}) {
            String svg = ESNPrinter.printECG(EdfSamples.json(500, 75, 10, 0.2, ",\"PrintCSSRR\":3,\"RRs\":\"" + rrs + "\""), "SVG");
            assertTrue(svg.contains("<svg") && !svg.equals(absent), rrs);
        }
    }

    /** At 200 Hz the filter fails: the record prints as with "notFilter":1, caption included. */
    @Test
    void printEcgOf200HzRecordIsUnfiltered() throws Exception {
        assertEquals(ESNPrinter.printECG(EdfSamples.json(200, 75, 10, 0.2, ",\"notFilter\":1"), "SVG"),
                ESNPrinter.printECG(EdfSamples.json(200, 75, 10, 0.2, ""), "SVG"));
    }

    @Test
    void getEdfImageReadsRecordFromWebDavAndFailsOnWrongPassword() throws Exception {
        Files.createDirectories(dir.resolve("ECG/7"));
        Files.writeString(dir.resolve("ECG/7/rec.json"), EdfSamples.json(500, 75, 10, 0.2, ""));
        // Eleven intervals of 800 ms each, which is 60000 / 800 = 75 per minute.
        int[] rrs = {800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800};
        // Port 0 is passed and the real port is read back from getPort. try-with-resources stops
        // the stub even when an assertion fails.
        try (WebDavStub dav = new WebDavStub(0, dir, "webdav_user", "secret")) {
            String server = "127.0.0.1:" + dav.getPort();

            String png = ESNPrinter.getEdfImage("ECG/7/rec.json", server, "webdav_user", "secret", "PNG", 2000, 3, rrs, 0);
            // The image comes back as Base64 text, and decoding it and reading it with ImageIO
            // checks that it is a readable picture.
            assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png))));

            IOException e = assertThrows(IOException.class, () ->
                    ESNPrinter.getEdfImage("ECG/7/rec.json", server, "webdav_user", "wrong", "PNG", 2000, 3, rrs, 0));
            // The error message must end with the HTTP status, 401 for the rejected password.
            assertTrue(e.getMessage().endsWith("error: 401"), e.getMessage());
        }
    }
}
