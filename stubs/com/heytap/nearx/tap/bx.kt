/* Stand-in for the maker's network framework (outside code, not served): the route selector. */
package com.heytap.nearx.tap

class bx {
    /** A selection of routes to try in turn. */
    class a(private val routes: List<okhttp3.Route>) {
        fun c(): List<okhttp3.Route> = routes
    }
}
