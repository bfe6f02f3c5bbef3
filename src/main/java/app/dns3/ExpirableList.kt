/*
 * Pairs an optional list with an expired mark; toString reports size 0 when no list is set.
 */
package app.dns3

import java.util.Locale

class ExpirableList<T> {
    var list: List<T>? =null
    var expired: Boolean = false

    override fun toString(): String {
        val size = if(list != null)list!!.size else 0
        return String.format(Locale.US,"size:%d, expired:%b", size, expired)
    }



}
