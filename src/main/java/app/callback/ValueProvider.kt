/*
 * Supplies a single string value that may be null.
 */
package app.callback

public interface ValueProvider {

    public fun getValue(): String?
}
