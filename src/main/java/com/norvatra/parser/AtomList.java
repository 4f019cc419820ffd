/*
 * Reads every top-level atom of a file, in order, through the default atom factory and keeps them
 * in a list. Children can then be fetched by position or by type and occurrence. The open file is
 * shared with the atoms that were read, so it stays open after construction.
 */
package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class AtomList implements AtomParent {
    private final ArrayList atoms = new ArrayList();

    /**
     * The file is opened read-only and, once read, never closed here; atoms may keep reading from
     * it later. It is closed when reading fails.
     */
    public AtomList(String path) throws IOException, InvalidFormatException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(path, "r");
        AtomFactory atomFactory = AtomFactory.DefaultFactory;
        Atom atom;
        try {
            // Keeps asking the factory for the next atom and stops at the first null it returns,
            // so an empty read gives an empty list.
            do {
                atom = atomFactory.createAtom(randomAccessFile);
                if (atom != null) {
                    this.atoms.add(atom);
                }
            } while (atom != null);
        } catch (Throwable e) {
            // Closes the file before rethrowing, so that a failed parse does not leave it open.
            randomAccessFile.close();
            throw e;
        }
    }

    public int getChildrenCount() {
        return this.atoms.size();
    }

    public Atom getChild(int index) {
        return (Atom) this.atoms.get(index);
    }

    /**
     * Matching by type and occurrence is left to AtomUtils.findChild.
     */
    public Atom getChild(int type, int index) {
        return AtomUtils.findChild(this.atoms, type, index);
    }

    /**
     * Joins the atoms with newlines between them and no trailing newline; an empty list gives an
     * empty string.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        String separator = "";
        for (int i = 0; i < this.atoms.size(); i++) {
            stringBuffer.append(separator + ((Atom) this.atoms.get(i)).toString());
            separator = "\n";
        }
        return stringBuffer.toString();
    }
}
