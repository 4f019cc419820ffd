package com.tortetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The words the screens and the notify listener look for, where they must and must not be found. */
    @Test
    public void exactWordRule() {
        // A null text gives false rather than an exception.
        assertFalse(Util.isContainExactWord(null, "-256"));
        assertTrue(Util.isContainExactWord("<Status>-256</Status>", "-256"));
        // A word made of a symbol is found between digits.
        assertTrue(Util.isContainExactWord("5&1", "&"));
        // A dot before the word and the end of the text count as boundaries.
        assertTrue(Util.isContainExactWord("2024_0101_120000_001.JPG", "JPG"));
        assertTrue(Util.isContainExactWord("SocketHBModel on", "on"));
        // "on" inside "done" does not count.
        assertFalse(Util.isContainExactWord("SocketHBModel done", "on"));
        // A letter right after the word stops the match.
        assertFalse(Util.isContainExactWord("2024_0101_120000_001.JPGX", "JPG"));
    }

    /** Downloads go to the photo or the movie folder by name, and count as whole only at the camera's size. */
    @Test
    public void downloadTargetAndCompleteness() throws Exception {
        assertEquals(new File(Util.local_photo_path, "2024_0101_120000_001.JPG"), Util.newFile("2024_0101_120000_001.JPG"));
        File movie = Util.newFile("2024_0101_120000_002.MP4");
        assertEquals(new File(Util.local_movie_path), movie.getParentFile());
        // Creates the local folders, which the write below needs.
        Util.checkLocalFolder();
        Files.write(movie.toPath(), new byte[3]);
        // The expected size comes as text. It must equal the local length exactly, and an empty
        // size never counts as complete.
        assertTrue(Util.isFileCompile(RuntimeEnvironment.getApplication(), movie, "3"));
        assertFalse(Util.isFileCompile(RuntimeEnvironment.getApplication(), movie, "4"));
        assertFalse(Util.isFileCompile(RuntimeEnvironment.getApplication(), movie, ""));
    }
}
