/*
 * Generates random string ids of 21 characters drawn from a 64-character alphabet, using one
 * shared SecureRandom.
 */
package shz.core.id;

import java.security.SecureRandom;

/**
 * id工具
 */
public final class IdHelp {
    private IdHelp() {
        throw new IllegalStateException();
    }

    /**
     * One SecureRandom is shared by every call; its nextInt is bounded by the alphabet length, so
     * each index is in range.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] NANO_ID_CHARS = "_-0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * 生成21位随机id(字符取自A-Za-z0-9_-)
     */
    public static String nanoId() {
        char[] chars = new char[21];
        // Each character is picked independently; 64 choices at 21 positions give 64^21 possible
        // ids.
        for (int i = 0; i < chars.length; ++i) chars[i] = NANO_ID_CHARS[RANDOM.nextInt(NANO_ID_CHARS.length)];
        return new String(chars);
    }
}
