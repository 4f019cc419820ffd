package com.norvatra.parser;

import java.util.List;

public class AtomUtils {
    /**
     * Resolves a path such as "moov/trak[1]/mdia"; a bare type means index 0. Returns null on a
     * malformed segment or when a non-container is met before the path ends.
     */
    public static Atom findAtom(AtomParent atomParent, String str) {
        Atom atom = null;
        int i;
        int parseInt;
        while (str != null) {
            String str2;
            // A leading slash (index 0) is not treated as a separator, so the whole string then
            // fails the segment check.
            i = str.indexOf('/');
            if (i > 0) {
                str2 = str.substring(i + 1);
                str = str.substring(0, i);
            } else {
                str2 = null;
            }
            // A path segment is either a 4-char type or "type[index]"
            if (str.length() == 4) {
                parseInt = 0;
            } else if (str.length() >= 7 && str.charAt(4) == '[' && str.charAt(str.length() - 1) == ']') {
                // A non-numeric index throws NumberFormatException.
                parseInt = Integer.parseInt(str.substring(5, str.length() - 1));
            } else {
                return null;
            }
            atom = atomParent.getChild(Atom.nameToType(str), parseInt);
            if (str2 == null) {
                break;
            } else if (atom instanceof AtomParent) {
                atomParent = (AtomParent) atom;
                str = str2;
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
