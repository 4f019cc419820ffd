/*
 * Checks the project's atom parser on byte arrays written to temporary files. AtomList prints the
 * atom tree, and the parser's own File class (not java.io.File) must reject broken layouts.
 */
package com.norvatra.parser;

import static com.tortetec.Boxes.ascii;
import static com.tortetec.Boxes.atom;
import static com.tortetec.Boxes.cat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.util.Arrays;

/** The atom parser's branches that GpsSolver and Mp4Info rest on. */
public class AtomParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsTopLevelAtomsOnePerLineDownToAnAtomRunningToTheEnd() throws Exception {
        // The ftyp atom is 8+4+4 = 16 bytes. The last atom's size is 0, so it runs to the end of
        // the file: 8 header bytes plus 4 = 12.
        byte[] file = cat(atom("ftyp", ascii("isom"), new byte[4]), atom("moov", atom("udta")),
                new byte[]{0, 0, 0, 0}, ascii("mdat"), new byte[4]);

        assertEquals("'ftyp' size 16\n'moov' size 16\n  'udta' size 8\n'mdat' size 12",
                new AtomList(write(file)).toString());
    }

    @Test
    public void truncatedFileOrChildPastItsParentIsInvalid() throws Exception {
        byte[] file = cat(atom("ftyp", ascii("qt  ")), atom("moov", atom("trak", atom("tkhd", new byte[84]))));
        byte[] childTooBig = cat(atom("moov", atom("udta", new byte[8])), new byte[8]);
        // Byte 11 is the low byte of udta's size, now 24, while moov is only 24 long, so udta ends
        // 8 bytes past moov. The trailing 8 bytes keep that end inside the file.
        childTooBig[11] = 24;

        // Dropping 10 bytes leaves tkhd short of its stated size.
        for (byte[] bad : new byte[][]{Arrays.copyOf(file, file.length - 10), childTooBig}) {
            try {
                new File(write(bad));
                fail("parsed a broken file");
            } catch (InvalidFormatException expected) {
            }
        }
    }

    private String write(byte[] data) throws Exception {
        java.io.File file = tmp.newFile();
        Files.write(file.toPath(), data);
        return file.getPath();
    }
}
