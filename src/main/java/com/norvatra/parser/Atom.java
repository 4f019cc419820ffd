package com.norvatra.parser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One atom (box) of a QuickTime/MP4 file. The factory has already read the 8-byte header (size and
 * type) when a subclass is built; a full atom then reads its version and flags here.
 */
public abstract class Atom {
    private final int type;
    /** Total size, header included. */
    protected int size;
    private final boolean fullAtom;
    private int version;
    private int flags;

    public Atom(int type, int size, boolean fullAtom) {
        this.type = type;
        this.size = size;
        this.fullAtom = fullAtom;
    }

    public Atom(int type, int size, boolean fullAtom, RandomAccessFile randomAccessFile) throws IOException {
        this(type, size, fullAtom);
        if (fullAtom) {
            this.version = randomAccessFile.readUnsignedByte();
            // Flags are 24 bits: one byte, then a short, below it.
            this.flags = randomAccessFile.readUnsignedByte() << 16 | randomAccessFile.readUnsignedShort();
        }
    }

    public int getType() {
        return this.type;
    }

    /**
     * "moov" gives 0x6D6F6F76: four characters, big-endian.
     */
    public static int nameToType(String str) {
        int type = 0;
        for (int i = 0; i < 4; i++) {
            // Only the low byte of each character is kept. The first character ends up in the top
            // byte.
            type = type << 8 | (str.charAt(i) & 0xFF);
        }
        return type;
    }

    static String typeToName(int type) {
        char[] name = new char[4];
        for (int i = 0; i < 4; i++) {
            // Byte i from the top: i = 0 takes bits 24 to 31.
            name[i] = (char) (type >>> (24 - 8 * i) & 0xFF);
        }
        return new String(name);
    }

    /**
     * 8, or 12 for a full atom (version and flags).
     */
    protected int getHeaderSize() {
        return this.fullAtom ? 12 : 8;
    }

    /**
     * Always writes the 8-byte form, with size as 32 bits, whatever header the atom was read with.
     */
    protected void writeHeader(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.size);
        dataOutputStream.writeInt(this.type);
        if (this.fullAtom) {
            // Version goes in the top byte and flags in the low 24 bits, the layout read at 351.
            dataOutputStream.writeInt(this.version << 24 | this.flags);
        }
    }

    /**
     * Writes what follows the header.
     */
    protected abstract void writeFields(DataOutputStream dataOutputStream) throws IOException;

    public void write(DataOutputStream dataOutputStream) throws IOException {
        writeHeader(dataOutputStream);
        writeFields(dataOutputStream);
    }

    public String toString(String indent) {
        return indent + "'" + typeToName(this.type) + "' size " + this.size;
    }

    public String toString() {
        return toString("");
    }
}
