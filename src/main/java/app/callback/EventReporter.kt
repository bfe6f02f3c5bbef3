/*
 * Reports named events with priority, detail, success flag and extra text; priority gives an Int
 * per name, and onStart receives a name.
 */
package app.callback

public interface EventReporter {

    public fun priority(name: String): Int

    public fun report(name: String, priority: Int?, detail: String, success: Boolean, extra: String)

    public fun reportDetail(name: String, detail: String, priority: Int, success: Boolean, isPolling: Boolean, extra: String)

    public fun onStart(name: String)
}
