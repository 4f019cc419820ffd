/*
 * Gives AudioSampleEntry its fixed enca type, so only the size, the file and the factory come from
 * the caller.
 */
package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Audio sample entry with type 'enca'.
 */
public class EncaSampleEntry extends AudioSampleEntry {
    public EncaSampleEntry(int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // 'enca'
        super(1701733217, size, randomAccessFile, atomFactory);
    }
}
