/*
 * decode returns its argument unchanged, null included.
 */
package app.version;

/**
 * The decoder of the vendor segment is not part of this tree: the text passes through as it is.
 */
public class StringDecoder {
    public static String decode(String encoded) {
        return encoded;
    }
}
