/*
 * Gives VideoSampleEntry its fixed mp4v type, so only the size, the file and the factory come from
 * the caller.
 */
package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Video sample entry with type 'mp4v'.
 */
public class Mp4vSampleEntry extends VideoSampleEntry {
    Mp4vSampleEntry(int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // 'mp4v'
        super(1836070006, size, randomAccessFile, atomFactory);
    }
}
