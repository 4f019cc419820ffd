/*
 * Reads and writes a sample entry: the header, then the fixed fields, then the child atoms.
 * readFields, writeFields and getFieldsSize are protected, and the constructor calls them. A
 * subclass that overrides them changes both the fields it parses and the bytes left over for
 * children.
 */
package com.norvatra.parser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SampleEntry extends ContainerAtom {
    private int dataReferenceIndex;

    /**
     * size is the full atom size, including its 8-byte header.
     */
    SampleEntry(int type, int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        super(type, size, false, randomAccessFile);
        int fieldsSize = getFieldsSize();
        readFields(randomAccessFile);
        // Children get what remains after the header and the fields: a 36-byte entry leaves 36 - 8
        // - 8 = 20 bytes.
        readChildren(atomFactory, randomAccessFile, (size - 8) - fieldsSize);
    }

    /**
     * Writes in the same order as the constructor reads, so an entry written out can be read back
     * the same way.
     */
    public void write(DataOutputStream dataOutputStream) throws IOException {
        writeHeader(dataOutputStream);
        writeFields(dataOutputStream);
        writeChildren(dataOutputStream);
    }

    protected void readFields(RandomAccessFile randomAccessFile) throws IOException {
        // six reserved bytes precede the data reference index
        randomAccessFile.skipBytes(6);
        this.dataReferenceIndex = randomAccessFile.readUnsignedShort();
    }

    protected void writeFields(DataOutputStream dataOutputStream) throws IOException {
        // The reserved bytes are written as zeros whatever was read, and writeShort emits the low
        // 16 bits of the index.
        dataOutputStream.write(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
        dataOutputStream.writeShort(this.dataReferenceIndex);
    }

    /**
     * The six reserved bytes plus the two-byte data reference index.
     */
    protected int getFieldsSize() {
        return 8;
    }
}
