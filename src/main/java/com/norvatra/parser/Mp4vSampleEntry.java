package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Video sample entry with type 'mp4v'; i is the atom size.
 */
public class Mp4vSampleEntry extends VideoSampleEntry {
    Mp4vSampleEntry(int i, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // 'mp4v'
        super(1836070006, i, randomAccessFile, atomFactory);
    }
}
