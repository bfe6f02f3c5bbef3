package app.network.setup

import app.callback.HeaderSource
import com.heytap.nearx.cloudconfig.b_2
import com.heytap.nearx.tap.bc
import app.net.util.NullSafe

class HeaderProvider(val cloudConfig: b_2) : HeaderSource {
    override fun loadHeaders(url: String): Map<String, String> {
        val conf = cloudConfig.b()
        // Writes the same "id:version" form that AppConfVersionListener parses back.
        return mapOf("TAP-APP-CONF-VER" to NullSafe.string("${conf.first}:${conf.second.toInt()}"), "GSLB-OKHTTP" to bc.a())
    }
}
