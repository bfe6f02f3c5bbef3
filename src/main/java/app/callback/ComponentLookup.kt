/*
 * Resolves a component instance by its class, or null when none is available.
 */
package app.callback

public interface ComponentLookup {
    public fun <T> getComponent(module: Class<out T?>): T?
}
