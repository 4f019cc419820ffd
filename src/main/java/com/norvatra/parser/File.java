/*
 * Parses a file into its top-level atoms and builds a Movie from the first moov atom, if there is
 * one.
 */
package com.norvatra.parser;

import java.io.IOException;

public class File {
    private AtomList atoms;
    private Movie movie;

    public File(String path) throws IOException, InvalidFormatException {
        this.atoms = new AtomList(path);
        // first 'moov' atom
        ContainerAtom containerAtom = (ContainerAtom) this.atoms.getChild(1836019574, 0);
        // A file with no moov atom still opens, and getMovie then returns null.
        if (containerAtom == null) {
            this.movie = null;
        } else {
            this.movie = new Movie(containerAtom);
        }
    }

    public Movie getMovie() {
        return this.movie;
    }
}
