package com.norvatra.parser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * An atom made of child atoms, kept one each in file order (callers address them by position).
 */
public class ContainerAtom extends Atom implements AtomParent {
    /**
     * Holds Atoms only; getChild casts.
     */
    private final ArrayList children = new ArrayList();

    /**
     * Reads no children: the subclass reads its own fields first, then calls readChildren.
     */
    public ContainerAtom(int type, int size, boolean fullAtom, RandomAccessFile randomAccessFile) throws IOException {
        super(type, size, fullAtom, randomAccessFile);
    }

    public ContainerAtom(int type, int size, boolean fullAtom, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        this(type, size, fullAtom, randomAccessFile);
        // The body after the header: a 'moov' of size 1000 gives 992 bytes of children.
        readChildren(atomFactory, randomAccessFile, size - getHeaderSize());
    }

    /**
     * Reads the children in the next length bytes, with this atom's type as the factory's context.
     * Fewer than 8 bytes left over (QuickTime may end 'udta' with a 32-bit zero) hold no child.
     */
    protected void readChildren(AtomFactory atomFactory, RandomAccessFile randomAccessFile, int length) throws IOException, InvalidFormatException {
        long end = randomAccessFile.getFilePointer() + length;
        // Set once for the whole loop. createAtom restores it after each child.
        atomFactory.setContext(getType());
        // Fewer than 8 bytes cannot hold a header. The factory's seek past this atom skips them.
        while (end - randomAccessFile.getFilePointer() >= 8) {
            Atom atom = atomFactory.createAtom(randomAccessFile);
            // Null means the file ended inside this atom. A pointer past end means a child is
            // larger than its parent.
            if (atom == null || randomAccessFile.getFilePointer() > end) {
                throw new InvalidFormatException("an atom runs past the end of '" + typeToName(getType()) + "'");
            }
            this.children.add(atom);
        }
    }

    protected void writeChildren(DataOutputStream dataOutputStream) throws IOException {
        for (int i = 0; i < this.children.size(); i++) {
            getChild(i).write(dataOutputStream);
        }
    }

    /**
     * A plain container has no fields of its own.
     */
    protected void writeFields(DataOutputStream dataOutputStream) throws IOException {
    }

    /**
     * In file order: header, own fields, then children. The size is written as it was read, not
     * summed from the children, so changing a child needs size updated.
     */
    public void write(DataOutputStream dataOutputStream) throws IOException {
        writeHeader(dataOutputStream);
        writeFields(dataOutputStream);
        writeChildren(dataOutputStream);
    }

    public Atom getChild(int index) {
        return (Atom) this.children.get(index);
    }

    public Atom getChild(int type, int index) {
        return AtomUtils.findChild(this.children, type, index);
    }

    public int getChildrenCount() {
        return this.children.size();
    }

    public String toString(String indent) {
        StringBuffer stringBuffer = new StringBuffer(super.toString(indent));
        for (int i = 0; i < this.children.size(); i++) {
            stringBuffer.append("\n" + getChild(i).toString(indent + "  "));
        }
        return stringBuffer.toString();
    }
}
