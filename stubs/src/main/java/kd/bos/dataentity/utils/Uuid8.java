package kd.bos.dataentity.utils;

import java.util.UUID;

/**
 * Stand-in for the host platform's short unique id: eight characters taken from a random UUID.
 */
public class Uuid8 {

    private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    private Uuid8() {
    }

    public static String generateShortUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder buf = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            int v = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            buf.append(CHARS[v % CHARS.length]);
        }
        return buf.toString();
    }
}
