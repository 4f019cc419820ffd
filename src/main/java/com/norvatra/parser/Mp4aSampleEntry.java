/*
 * Gives AudioSampleEntry its fixed mp4a type, so only the size, the file and the factory come from
 * the caller.
 */
package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Audio sample entry with type 'mp4a'.
 */
public class Mp4aSampleEntry extends AudioSampleEntry {
    Mp4aSampleEntry(int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // 'mp4a'
        super(1836069985, size, randomAccessFile, atomFactory);
    }
}
