package com.tortetec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Builds the MP4/MOV/TS test files: an atom (box) is its size, its type and its parts. */
public class Boxes {

    /**
     * The size is big-endian and counts its own 8 bytes: atom("free") is 00 00 00 08 then "free".
     * type must be 4 ASCII characters to fill the header.
     */
    public static byte[] atom(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(ByteBuffer.allocate(8).putInt(8 + body.length).put(ascii(type)).array(), body);
    }

    public static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** A 188-byte transport stream packet: 0x47, the PID bytes, and a status byte at 34. */
    public static byte[] packet(int pid1, int pid2, int status) {
        byte[] p = new byte[188];
        // Every byte not set below stays 0xFF.
        Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        // Only the low 8 bits of each argument are kept.
        p[1] = (byte) pid1;
        p[2] = (byte) pid2;
        p[34] = (byte) status;
        return p;
    }

    public static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
