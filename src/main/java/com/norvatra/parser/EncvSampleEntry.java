/*
 * Gives VideoSampleEntry its fixed encv type, so only the size, the file and the factory come from
 * the caller.
 */
package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Video sample entry with type 'encv'.
 */
public class EncvSampleEntry extends VideoSampleEntry {
    public EncvSampleEntry(int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // 'encv'
        super(1701733238, size, randomAccessFile, atomFactory);
    }
}
