/*
 * Stand-in for the host's open platform secret helper: makes random secrets of 20 characters mixing
 * upper and lower case letters, digits and special characters, and encodes stored keys with the
 * host's cipher.
 */
package kd.bos.openapi.common.util;

import java.security.SecureRandom;

import kd.bos.util.EncryptUtils;

public class EncryptUtil {

    private static final String[] GROUPS = {"ABCDEFGHJKLMNPQRSTUVWXYZ", "abcdefghijkmnpqrstuvwxyz", "23456789", "!@#$%^&*-+="};
    private static final String HOST_KEY = "openapi";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generatePwCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            String group = GROUPS[i < GROUPS.length ? i : RANDOM.nextInt(GROUPS.length)];
            code.insert(RANDOM.nextInt(code.length() + 1), group.charAt(RANDOM.nextInt(group.length())));
        }
        return code.toString();
    }

    public static String encode(String text) {
        return EncryptUtils.encrypt(HOST_KEY, text);
    }
}
