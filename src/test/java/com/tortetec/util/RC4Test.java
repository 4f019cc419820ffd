/*
 * Encrypts a known ASCII string with the JDK's ARCFOUR cipher under the key's ASCII bytes and
 * Base64-encodes it. It expects RC4.enRC4LuckyCamNext to return the plaintext, which holds only if
 * the method decodes Base64 and then applies RC4 with the same key bytes.
 */
package com.tortetec.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** RC4 as the video screens use it on an encrypted GPS field. */
public class RC4Test {
    @Test
    public void decryptsABase64FieldWithTheCamerasKey() throws Exception {
        String key = "GPS_KEY_PLACEHOLDER_03";
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "ARCFOUR"));
        String field = Base64.getEncoder().encodeToString(rc4.doFinal("3958.1234".getBytes(StandardCharsets.US_ASCII)));

        assertEquals("3958.1234", RC4.enRC4LuckyCamNext(field, key));
    }
}
