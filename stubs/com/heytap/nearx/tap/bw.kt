/* Stand-in for the maker's network framework (outside code, not served): a route failure. */
package com.heytap.nearx.tap

class bw(message: String?) : java.io.IOException(message)
