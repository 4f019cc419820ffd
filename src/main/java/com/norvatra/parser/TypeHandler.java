package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Asked by the AtomFactory before its own types; returns null for an atom it does not handle.
 */
public interface TypeHandler {
    /**
     * atomSize counts an 8-byte header. parentAtomType is the factory's current context.
     */
    Atom createAtom(int atomType, int atomSize, RandomAccessFile raf, int parentAtomType) throws IOException, InvalidFormatException;
}
