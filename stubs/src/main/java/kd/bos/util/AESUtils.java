/*
 * Stand-in for the host's AES key helper: a new random 128-bit key in Base64.
 */
package kd.bos.util;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.KeyGenerator;

public class AESUtils {

    public static String getBase64EncodeKey() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
    }
}
