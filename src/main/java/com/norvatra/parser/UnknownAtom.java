package com.norvatra.parser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An atom whose contents are not parsed. The payload is read only when asked for, since 'mdat'
 * can be gigabytes.
 */
public class UnknownAtom extends Atom {
    private final RandomAccessFile randomAccessFile;
    private final long payloadOffset;
    private final long payloadSize;
    private final long totalSize;

    /**
     * size is the total size, header (of headerSize bytes) included; the file stands after the header.
     */
    public UnknownAtom(int type, long size, int headerSize, RandomAccessFile randomAccessFile) throws IOException {
        super(type, (int) size, false);
        this.randomAccessFile = randomAccessFile;
        // The payload starts where the header ends.
        this.payloadOffset = randomAccessFile.getFilePointer();
        this.payloadSize = size - headerSize;
        this.totalSize = size;
    }

    /**
     * Every byte after the header.
     */
    public byte[] getPayload() throws IOException {
        // Seeks the shared file, so it moves the pointer of anyone reading it.
        byte[] payload = new byte[(int) this.payloadSize];
        this.randomAccessFile.seek(this.payloadOffset);
        this.randomAccessFile.readFully(payload);
        return payload;
    }

    /**
     * Reads from the source file, which must still be open.
     */
    protected void writeFields(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.write(getPayload());
    }

    public String toString(String indent) {
        // totalSize rather than size: it holds the full long size as read.
        return indent + "'" + typeToName(getType()) + "' size " + this.totalSize;
    }
}
