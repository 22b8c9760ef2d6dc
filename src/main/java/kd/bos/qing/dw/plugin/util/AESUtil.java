/*
 * Decrypts a Base64 string whose first 16 bytes are the IV of an AES/GCM message, and returns the
 * plaintext read as UTF-8. Every failure, including a null key, reaches the caller as a
 * KDException.
 */
package kd.bos.qing.dw.plugin.util;

import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class AESUtil {
  /**
   * 解密---16byte
   */
  public static String decrypt16(String value, String key) throws Exception {
    try {
      if (key == null) {
        System.out.print(ResManager.loadKDString("Key为空null", "AESUtil_0", "dev-xkopen-business"));
        throw new KDException(BosErrorCode.systemError, ResManager.loadKDString("decrypt16 error: Key为空", "AESUtil_1", "dev-xkopen-business"));
      } else {
        Security.setProperty("crypto.policy", "unlimited");
        byte[] decoded = Base64.getDecoder().decode(value);
        // Splits the decoded bytes into IV and payload. For example, 48 bytes give a 16-byte IV
        // and 32 bytes of ciphertext that end in the 128-bit tag. Input shorter than 16 bytes
        // makes a negative array size and ends in the catch below.
        byte[] iv = new byte[16];
        byte[] content = new byte[decoded.length - iv.length];
        System.arraycopy(decoded, 0, iv, 0, iv.length);
        System.arraycopy(decoded, iv.length, content, 0, content.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        // A wrong key or altered data fails the tag check inside doFinal.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, spec);
        return new String(cipher.doFinal(content), "utf-8");
      }
    } catch (Exception e) {
      throw new KDException(BosErrorCode.systemError, "decrypt16 error: " + e.toString());
    }
  }
}
