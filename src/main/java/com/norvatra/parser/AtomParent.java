package com.norvatra.parser;

/**
 * A node that holds child atoms, addressed by position or by type and occurrence.
 */
public interface AtomParent {
    Atom getChild(int i);

    Atom getChild(int i, int i2);

    int getChildrenCount();
}
