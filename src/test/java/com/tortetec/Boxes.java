package com.tortetec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Builds the MP4/MOV/TS test files: an atom (box) is its size, its type and its parts. */
public class Boxes {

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

    public static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
