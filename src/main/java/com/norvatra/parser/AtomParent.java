/*
 * Access to an atom's children by position, by type and occurrence, and by count.
 */
package com.norvatra.parser;

public interface AtomParent {
    Atom getChild(int index);

    Atom getChild(int type, int index);

    int getChildrenCount();
}
