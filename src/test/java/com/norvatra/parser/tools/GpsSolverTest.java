/*
 * Builds a minimal camera .MOV and .MP4 in memory, writes them to a temporary folder and reads
 * them with GpsSolver. For the .MOV the solver returns a list of RMCInfo, one per GPS block found
 * in the sound track's chunks. For the .MP4 it returns the 'gps ' atom's payload as a byte array,
 * and with neither it returns null. The same fixed coordinates feed both the written records and
 * the expected values.
 */
package com.norvatra.parser.tools;

import static com.tortetec.Boxes.ascii;
import static com.tortetec.Boxes.atom;
import static com.tortetec.Boxes.cat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

/** GpsSolver over the project's atom parser: a camera's .MOV and .MP4 built here. */
public class GpsSolverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final float[] LAT = {3958.1234f, 3958.2345f};
    private static final float[] LON = {11623.5678f, 11623.6789f};

    @Test
    public void movRecordsComeFromTheAudioTracksChunks() throws Exception {
        // The result's type depends on the file, so it is cast here to a list and later to a byte
        // array.
        ArrayList<RMCInfo> list = (ArrayList<RMCInfo>) GpsSolver.getInstance().getGpsData(write("rec.MOV", mov()));

        assertEquals(2, list.size());
        for (int k = 0; k < 2; k++) {
            RMCInfo info = list.get(k);
            // Latitude and longitude come back as hex of the four float bytes in file order, not
            // as numbers.
            assertEquals(hexInFileOrder(LAT[k]), info.getLat());
            assertEquals(hexInFileOrder(LON[k]), info.getLog());
            assertEquals(10.5f + k, info.getSpeed(), 0f);
            assertEquals("A", info.getStatus());
            assertEquals("N", info.getNSInd());
            assertEquals("E", info.getEWInd());
            assertEquals(12, info.getHour());
            assertEquals(18, info.getYear());
            assertEquals(4, info.getMonth());
            assertEquals(1 + k, info.getDay());
        }
    }

    @Test
    public void mp4GivesTheGpsBoxPaddedAsTheActivitiesRead() throws Exception {
        // one index entry: the block at offset 20, 256 bytes long
        byte[] index = ByteBuffer.allocate(16).putInt(0x101).putInt(1).putInt(20).putInt(256).array();
        byte[] block = new byte[256];
        // A 256-byte GPS block holds its length, the 'freeGPS ' tag, and the record from byte 48,
        // the same layout as each .MOV chunk.
        ByteBuffer.wrap(block).putInt(256).put(ascii("freeGPS ")).position(48).put(record(0));
        // The ftyp atom is 8+4+4+4 = 20 bytes, so the block starts at offset 20, the value given
        // in the index.
        byte[] file = cat(atom("ftyp", ascii("isom"), new byte[4], ascii("isom")), block,
                atom("moov", atom("mvhd", new byte[100]), atom("gps ", index)));

        // 4 zero bytes, the 16 index bytes, then 3 zero bytes, 23 in all.
        byte[] expected = new byte[4 + 16 + 3];
        System.arraycopy(index, 0, expected, 4, 16);
        assertArrayEquals(expected, (byte[]) GpsSolver.getInstance().getGpsData(write("rec.MP4", file)));
    }

    @Test
    public void aFileWithoutTheGpsBoxOrSoundTrackGivesNull() throws Exception {
        byte[] mp4 = cat(atom("ftyp", ascii("isom"), new byte[4], ascii("isom")),
                atom("moov", atom("mvhd", new byte[100]), atom("udta")));
        assertNull(GpsSolver.getInstance().getGpsData(write("rec.MP4", mp4)));

        byte[] mov = cat(atom("ftyp", ascii("qt  "), new byte[4], ascii("qt  ")), atom("moov", atom("mvhd", new byte[100]),
                atom("trak", atom("tkhd", new byte[84]), atom("mdia", atom("mdhd", new byte[24]), hdlr("vide")))));
        // Its only track is video, with no sound track for the solver to search.
        assertNull(GpsSolver.getInstance().getGpsData(write("rec.MOV", mov)));
    }

    @Test
    public void theFileIsClosedAfterTheRecordsAreRead() throws Exception {
        GpsSolver solver = GpsSolver.getInstance();
        solver.getGpsData(write("rec.MOV", mov()));
        // rf holds the file handle of the last read, and its descriptor must be invalid once
        // closed.
        assertFalse(solver.rf.getFD().valid());
    }

    /** ftyp, a 64-bit mdat of two chunks (1024 bytes of sound, then a GPS block), moov. */
    private static byte[] mov() {
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        int[] offsets = new int[2];
        for (int k = 0; k < 2; k++) {
            // ftyp (20 bytes) and the 64-bit mdat header (16) come first, so chunk 0 starts at 36
            // and chunk 1 at 36 + 1024 + 256 = 1316.
            offsets[k] = 20 + 16 + chunks.size();
            byte[] gps = new byte[256];
            ByteBuffer.wrap(gps).putInt(256).put(ascii("freeGPS ")).position(48).put(record(k));
            chunks.write(new byte[1024], 0, 1024);
            chunks.write(gps, 0, 256);
        }
        // A size field of 1 means the real size follows as a 64-bit value.
        byte[] mdat = ByteBuffer.allocate(16 + chunks.size()).putInt(1).put(ascii("mdat"))
                .putLong(16 + chunks.size()).put(chunks.toByteArray()).array();
        // one 'sowt' entry: 1 channel, 8 bits, 1000 Hz, so 1024 bytes of sound a chunk
        byte[] stsd = ByteBuffer.allocate(44).putInt(0).putInt(1).putInt(36).put(ascii("sowt"))
                .position(22).putShort((short) 1).position(32).putShort((short) 1).putShort((short) 8)
                .position(40).putInt(1000 << 16).array();
        // The chunk offset table: version and flags, a count of 2, then the two offsets from the
        // loop.
        byte[] stco = ByteBuffer.allocate(16).putInt(0).putInt(2).putInt(offsets[0]).putInt(offsets[1]).array();
        byte[] video = atom("trak", atom("tkhd", new byte[84]),
                atom("mdia", atom("mdhd", new byte[24]), hdlr("vide")));
        byte[] sound = atom("trak", atom("tkhd", new byte[84]),
                atom("mdia", atom("mdhd", new byte[24]), hdlr("soun"),
                        atom("minf", atom("smhd", new byte[8]), hdlr("alis"), atom("dinf"),
                                atom("stbl", atom("stsd", stsd), atom("stts", new byte[8]),
                                        atom("stsc", new byte[8]), atom("stsz", new byte[12]), atom("stco", stco)))));
        return cat(atom("ftyp", ascii("qt  "), new byte[4], ascii("qt  ")), mdat,
                atom("moov", atom("mvhd", new byte[100]), video, sound));
    }

    /** 12:34:56 on 18-04-(1+k), fix 'A', N, E, latitude and longitude in ddmm.mmmm, speed, bearing. */
    private static byte[] record(int k) {
        // Six little-endian ints (hour, minute, second, year, month, day), the three letters and a
        // pad byte, then four floats: 24 + 4 + 16 = 44 bytes.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(12).putInt(34).putInt(56).putInt(18).putInt(4).putInt(1 + k)
                .put(ascii("ANE")).put((byte) 0).putFloat(LAT[k]).putFloat(LON[k])
                .putFloat(10.5f + k).putFloat(90f).array();
    }

    private static byte[] hdlr(String handler) {
        // A QuickTime handler: version and flags, component type, subtype, then 13 zero bytes for
        // manufacturer, flags, mask and an empty name.
        return atom("hdlr", new byte[4], ascii("mhlr"), ascii(handler), new byte[13]);
    }

    private static String hexInFileOrder(float f) {
        // The float's bits were written little-endian, so reading those bytes in file order as a
        // big-endian int gives reverseBytes of the bits.
        return String.format("%08x", Integer.reverseBytes(Float.floatToIntBits(f)));
    }

    private String write(String name, byte[] data) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), data);
        return file.getPath();
    }
}
