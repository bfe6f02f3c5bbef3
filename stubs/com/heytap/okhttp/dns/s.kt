/* Stand-in for the maker's per-call statistics holder (outside code, not served). */
package com.heytap.okhttp.dns

class s
