package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Generic sample entry; i is the type and i2 the size.
 */
public class MpegSampleEntry extends SampleEntry {
    MpegSampleEntry(int i, int i2, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        super(i, i2, randomAccessFile, atomFactory);
    }
}
