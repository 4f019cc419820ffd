/*
 * Looks up atoms by slash-separated paths and by type and occurrence in a list.
 */
package com.norvatra.parser;

import java.util.List;

public class AtomUtils {
    /**
     * Walks one path segment per level: "moov/trak[1]" takes the first child of type moov, then
     * its second trak. A segment of exactly 4 chars means index 0. A bracketed segment such as
     * "trak[1]" has length 7, '[' at position 4 and ']' at the end, and parses "1". Any other
     * shape returns null. It also returns null when a step finds no atom or a non-parent atom
     * before the path ends. Bracket contents that are not a number make parseInt throw.
     */
    public static Atom findAtom(AtomParent atomParent, String path) {
        Atom atom = null;
        int slash;
        int index;
        while (path != null) {
            String rest;
            slash = path.indexOf('/');
            // Only a slash after the first char splits the path; a leading slash is left inside
            // the segment, which then fails the shape checks.
            if (slash > 0) {
                rest = path.substring(slash + 1);
                path = path.substring(0, slash);
            } else {
                rest = null;
            }
            // A path segment is either a 4-char type or "type[index]"
            if (path.length() == 4) {
                index = 0;
            } else if (path.length() >= 7 && path.charAt(4) == '[' && path.charAt(path.length() - 1) == ']') {
                index = Integer.parseInt(path.substring(5, path.length() - 1));
            } else {
                return null;
            }
            atom = atomParent.getChild(Atom.nameToType(path), index);
            if (rest == null) {
                break;
            } else if (atom instanceof AtomParent) {
                atomParent = (AtomParent) atom;
                path = rest;
            } else {
                return null;
            }
        }
        return atom;
    }

    /**
     * Returns the index-th (zero-based) atom of the type, e.g. index = 1 gives the second match;
     * null if there are fewer.
     */
    public static Atom findChild(List list, int type, int index) {
        for (int i = 0; i < list.size(); i++) {
            Atom atom = (Atom) list.get(i);
            if (atom.getType() == type) {
                if (index == 0) {
                    return atom;
                }
                index--;
            }
        }
        return null;
    }
}
