package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Audio sample entry with type 'mp4a'; i is the atom size.
 */
public class Mp4aSampleEntry extends AudioSampleEntry {
    Mp4aSampleEntry(int i, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // 'mp4a'
        super(1836069985, i, randomAccessFile, atomFactory);
    }
}
