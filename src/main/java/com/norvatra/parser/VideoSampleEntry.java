package com.norvatra.parser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A video sample entry: after the common fields come pre_defined, reserved, pre_defined[3], width,
 * height, resolutions, reserved, frame count, compressor name[32], depth and pre_defined (70 bytes).
 */
public class VideoSampleEntry extends SampleEntry {
    // Filled by readFields, which runs inside the super constructor: no initializer here.
    private byte[] videoFields;

    /**
     * Reads its fields through readFields, called from the super constructor.
     */
    public VideoSampleEntry(int type, int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        super(type, size, randomAccessFile, atomFactory);
    }

    protected void readFields(RandomAccessFile randomAccessFile) throws IOException {
        super.readFields(randomAccessFile);
        // 70 bytes: 2 + 2 + 12 + 2 + 2 + 4 + 4 + 4 + 2 + 32 + 2 + 2.
        this.videoFields = new byte[70];
        randomAccessFile.readFully(this.videoFields);
    }

    protected void writeFields(DataOutputStream dataOutputStream) throws IOException {
        super.writeFields(dataOutputStream);
        dataOutputStream.write(this.videoFields);
    }

    /**
     * Must match the bytes readFields reads and writeFields writes.
     */
    protected int getFieldsSize() {
        return super.getFieldsSize() + 70;
    }
}
