/*
 * Passes the caller's type straight to SampleEntry, so a sample entry of any type is read with
 * only the base fields and its children.
 */
package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Generic sample entry.
 */
public class MpegSampleEntry extends SampleEntry {
    MpegSampleEntry(int type, int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        super(type, size, randomAccessFile, atomFactory);
    }
}
