/*
 * Takes a c as the request and returns a d, possibly throwing IOException.
 */
package app.callback

import com.heytap.nearx.a.c
import com.heytap.nearx.a.d

import java.io.IOException

public interface RequestExecutor {
    @Throws(IOException::class)
    public fun doRequest(request: c): d
}
