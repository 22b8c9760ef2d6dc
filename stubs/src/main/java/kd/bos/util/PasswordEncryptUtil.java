/*
 * Stand-in for the host's password hashing: a random salt and the SHA-256 of salt and password,
 * written as Base64 salt, a dollar sign and Base64 hash.
 */
package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public class PasswordEncryptUtil {

    public static String getEncryptePasswordWithSalt(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt) + "$" + hash(salt, password);
    }

    public static boolean matches(String password, String encrypted) {
        String[] parts = encrypted.split("\\$");
        return parts.length == 2 && hash(Base64.getDecoder().decode(parts[0]), password).equals(parts[1]);
    }

    private static String hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
