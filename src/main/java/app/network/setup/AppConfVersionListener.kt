/*
 * Parses the TAP-APP-CONF-VER response header as "id:version" and passes the version to
 * cloudConfig.a, but only when id equals productId.
 */
package app.network.setup

import com.heytap.nearx.cloudconfig.b_2
import com.heytap.nearx.taphttp.core.HeyCenter
import app.callback.Transformer
import app.net.util.NullSafe

class AppConfVersionListener(val cloudConfig: b_2, val heyCenter: HeyCenter, val productId: String) : Transformer {
    override fun transform(url: String, headerGet: (String) -> String?) {
        val appVerHeader = headerGet("TAP-APP-CONF-VER") ?: return
        val values = appVerHeader.split(":")
        // A header with no colon gives one part and is skipped; for "p1:7:x" only "p1" and 7 are
        // read.
        if (values.size >= 2) {
            val id = values[0]
            val version = NullSafe.orZero(values[1].toIntOrNull())
            if (id == productId) {
                cloudConfig.a(version)
            }
        }
    }
}
