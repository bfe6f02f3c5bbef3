/*
 * One shared thread-safe string set, where each write copies the backing array.
 */
package app.core

import java.util.concurrent.CopyOnWriteArraySet

object ConcurrentStringSet: CopyOnWriteArraySet<String>()
