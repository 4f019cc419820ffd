package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Audio sample entry with type 'enca'; i is the atom size.
 */
public class EncaSampleEntry extends AudioSampleEntry {
    public EncaSampleEntry(int i, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // 'enca'
        super(1701733217, i, randomAccessFile, atomFactory);
    }
}
