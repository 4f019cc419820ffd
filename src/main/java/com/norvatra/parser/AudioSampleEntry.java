package com.norvatra.parser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An audio sample entry: after the common fields come reserved[8] (QuickTime: version, revision,
 * vendor), channel count, sample size, pre_defined, reserved and the 16.16 sample rate.
 */
public class AudioSampleEntry extends SampleEntry {
    // Filled by readFields, which runs inside the super constructor: no initializer here.
    private byte[] audioFields;

    public AudioSampleEntry(int type, int size, RandomAccessFile randomAccessFile, AtomFactory atomFactory) throws IOException, InvalidFormatException {
        super(type, size, randomAccessFile, atomFactory);
    }

    protected void readFields(RandomAccessFile randomAccessFile) throws IOException {
        super.readFields(randomAccessFile);
        // 20 bytes: reserved 8, channel count 2, sample size 2, pre_defined 2, reserved 2, sample
        // rate 4.
        this.audioFields = new byte[20];
        randomAccessFile.readFully(this.audioFields);
    }

    protected void writeFields(DataOutputStream dataOutputStream) throws IOException {
        super.writeFields(dataOutputStream);
        dataOutputStream.write(this.audioFields);
    }

    /**
     * Must match the bytes readFields reads and writeFields writes.
     */
    protected int getFieldsSize() {
        return super.getFieldsSize() + 20;
    }
}
