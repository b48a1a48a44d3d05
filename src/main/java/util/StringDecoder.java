/*
 * Tests pass its result as preference keys, status messages, JSON names and format strings.
 */
package util;

/**
 * The code's own strings are hidden behind {@link #decode}: it returns its first argument as it is
 * and decodes nothing.
 */
public class StringDecoder {
    public static String decode(String text, String key) {
        return text;
    }
}
