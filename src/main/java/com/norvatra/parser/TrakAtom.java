package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The 'trak' atom: one track of the movie.
 */
public class TrakAtom extends ContainerAtom {
    public TrakAtom(int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        // Not a full atom. ContainerAtom's constructor reads the children.
        super(0x7472616B /* 'trak' */, size, false, randomAccessFile, atomFactory);
    }
}
