/*
 * Wraps a parsed 'moov' atom and builds one Track per TrakAtom child, in child order; any other
 * child is left out of the array but stays in the atom.
 */
package com.norvatra.parser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The movie described by a 'moov' atom, with one Track per 'trak' in file order.
 */
public class Movie {
    private final ContainerAtom moovAtom;
    private final Track[] tracks;

    public Movie(ContainerAtom moovAtom) throws IOException {
        this.moovAtom = moovAtom;
        ArrayList<Track> list = new ArrayList<Track>();
        for (int i = 0; i < moovAtom.getChildrenCount(); i++) {
            if (moovAtom.getChild(i) instanceof TrakAtom) {
                list.add(new Track((TrakAtom) moovAtom.getChild(i)));
            }
        }
        // Empty when the atom has no 'trak' child.
        this.tracks = list.toArray(new Track[0]);
    }

    public ContainerAtom getMoovAtom() {
        return this.moovAtom;
    }

    public Track[] getTracks() {
        return this.tracks;
    }
}
