/*
 * Builds a small .TS file in a fresh temporary folder from Boxes.packet and Boxes.cat, passes its
 * path and a destination path to TSParse.parse, then checks the destination's bytes or that it is
 * absent. The two GPS packets differ only in their last argument, so the byte comparison also
 * checks their order.
 */
package com.tortetec.tsparse;

import static com.tortetec.Boxes.cat;
import static com.tortetec.Boxes.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** TSParse as the video screens call it on a .TS: the GPS packets, record 0 first. */
public class TSParseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesOnlyTheGpsPacketsInOrder() throws Exception {
        byte[] gps1 = packet(0x43, 0x00, 'A');
        byte[] gps2 = packet(0x43, 0x00, 'V');
        // The trailing 100 zero bytes must not reach the output, since the expected bytes hold
        // only gps1 followed by gps2.
        byte[] ts = cat(packet(0x40, 0x00, 0), gps1, packet(0x01, 0x00, 0), packet(0x03, 0x00, 0), gps2, new byte[100]);
        File dest = new File(tmp.getRoot(), "tspes");

        TSParse.parse(write(ts), dest.getPath());

        assertArrayEquals(cat(gps1, gps2), Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void noGpsPacketWritesNoFile() throws Exception {
        File dest = new File(tmp.getRoot(), "tspes");

        TSParse.parse(write(cat(packet(0x40, 0x00, 0), packet(0x01, 0x00, 0))), dest.getPath());

        // A run with nothing to write must leave no file at all, not an empty one.
        assertFalse(dest.exists());
    }

    private String write(byte[] data) throws Exception {
        File file = tmp.newFile("rec.TS");
        Files.write(file.toPath(), data);
        return file.getPath();
    }
}
