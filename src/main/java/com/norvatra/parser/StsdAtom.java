package com.norvatra.parser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The sample description atom 'stsd' (a full atom): an entry count, then the sample entries, which
 * are also read as children.
 */
public class StsdAtom extends ContainerAtom {
    private final byte[] payload;

    public StsdAtom(int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        super(0x73747364 /* 'stsd' */, size, true, randomAccessFile);
        // 16 bytes: the 12-byte header and the 4-byte entry count.
        if (size < 16) {
            throw new InvalidFormatException("'stsd' too small: " + size);
        }
        long start = randomAccessFile.getFilePointer();
        // The whole body is kept for getPayload. The seek then goes back past the count to read
        // the entries as children.
        this.payload = new byte[size - getHeaderSize()];
        randomAccessFile.readFully(this.payload);
        randomAccessFile.seek(start + 4);
        readChildren(atomFactory, randomAccessFile, this.payload.length - 4);
    }

    /**
     * The bytes after the 12-byte header, entry count first.
     */
    public byte[] getPayload() {
        return this.payload;
    }

    protected void writeFields(DataOutputStream dataOutputStream) throws IOException {
        // Writes only the entry count. The entries follow from writeChildren.
        dataOutputStream.write(this.payload, 0, 4);
    }
}
