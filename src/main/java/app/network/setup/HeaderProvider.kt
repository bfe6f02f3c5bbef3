/*
 * Builds the headers for each request: TAP-APP-CONF-VER as "first:second" from cloudConfig.b(),
 * with second converted by toInt, plus GSLB-OKHTTP from bc.a().
 */
package app.network.setup

import com.heytap.nearx.cloudconfig.b_2
import com.heytap.nearx.tap.bc
import app.net.util.NullSafe

class HeaderProvider(val cloudConfig: b_2) : app.callback.HeaderProvider {
    override fun loadHeaders(url: String): MutableMap<String, String> {
        val conf = cloudConfig.b()
        return mutableMapOf("TAP-APP-CONF-VER" to NullSafe.orEmpty("${conf.first}:${conf.second.toInt()}"), "GSLB-OKHTTP" to bc.a())
    }
}
