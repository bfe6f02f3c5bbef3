/*
 * Dispatches an HTTP event together with a component lookup and any extra arguments.
 */
package app.callback

import app.log2.HttpEvent

public interface Dispatcher {
    public fun dispatch(event: HttpEvent, lookup: ComponentLookup, vararg args: Any)
}
