/*
 * Sends DNS updates to every registered ListCallback. The copy-on-write list lets a listener be
 * added while a notification is iterating, with no locking.
 */
package dns.callback

import app.callback.ListCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the registered listeners when a host's addresses or the white list change.
 */
object DnsListeners {
    private val listeners = CopyOnWriteArrayList<ListCallback>()

    fun addListener(listener: ListCallback) {
        // Duplicates are not filtered, so a listener added twice is called twice per update.
        listeners += listener
    }

    fun onNamedList(host: String, ips: List<String>) {
        listeners.forEach { it.onNamedList(host, ips) }
    }

    fun notifyWhiteListUpdated(hosts: List<String>) {
        listeners.forEach { it.onList(hosts) }
    }
}
