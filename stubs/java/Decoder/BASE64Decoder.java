package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Stand-in for the repackaged sun.misc BASE64Decoder that RC4 imports (not served by any registry
 * here): decodes through java.util.Base64's MIME decoder, which skips line breaks, and reports bad
 * input as the IOException that RC4 catches.
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String str) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(str);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
