package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Video sample entry with type 'encv'; i is the atom size.
 */
public class EncvSampleEntry extends VideoSampleEntry {
    public EncvSampleEntry(int i, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // 'encv'
        super(1701733238, i, randomAccessFile, atomFactory);
    }
}
