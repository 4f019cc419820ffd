package com.tortetec.tsparse;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the GPS packets out of an MPEG transport stream.
 */
public class TSParse {
    /**
     * Fixed transport stream packet length. The file is read in these steps from offset 0, with no
     * search for sync bytes.
     */
    private static final int PACKET_SIZE = 188;

    /**
     * Writes each 188-byte packet of srcTs that starts a GPS record (sync byte 0x47, payload start
     * set, PID 0x300: "47 43 00") to destPath, whole and in order. Writes no file when there is none.
     */
    public static void parse(String srcTs, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(srcTs));
            byte[] packet = new byte[PACKET_SIZE];
            // A tail of fewer than 188 bytes at the end is dropped.
            while (readPacket(in, packet)) {
                // 0x43 is the payload-start bit 0x40 plus the PID high bits 0x03; with 0x00 as the
                // low byte the PID is 0x300. Later packets of the same PID, whose second byte is
                // 0x03, do not match and are not copied.
                if (packet[0] == 0x47 && packet[1] == 0x43 && packet[2] == 0x00) {
                    // Opened on the first match, so no output file exists when nothing matched.
                    if (out == null) {
                        out = new FileOutputStream(destPath);
                    }
                    out.write(packet);
                }
            }
        } catch (IOException e) {
            // After an error, whatever was already written stays in destPath.
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * False when fewer than 188 bytes are left.
     */
    private static boolean readPacket(InputStream in, byte[] packet) throws IOException {
        int n = 0;
        while (n < packet.length) {
            // read can return fewer bytes than asked, so this loops until the packet is full or
            // the stream ends.
            int read = in.read(packet, n, packet.length - n);
            if (read < 0) {
                return false;
            }
            n += read;
        }
        return true;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
