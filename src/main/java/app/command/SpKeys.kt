package app.command

import android.net.Uri
import dns.callback.HttpDnsManager
import java.util.concurrent.ConcurrentHashMap

/**
 * The GSLB commands a server sends in its TAP-GSLB header ("cmd,version[,arg...]" entries split by
 * ";"), applied per host through HostCommandState; the versions seen go back out on each request.
 */
internal class SpKeys(private val manager: HttpDnsManager) {
    private val states = ConcurrentHashMap<String, HostCommandState>()
    private val prefs get() = manager.dnsManager.spConfig

    fun saveGslbHeader(url: String, value: String) {
        val host = Uri.parse(url).host ?: return
        val state = states.getOrPut(host) {
            HostCommandState(
                prefs.getLong(hostTimeKeyPrefix() + host, 0), prefs.getLong(updateTimeKey(), 0),
                host, !manager.isForceLocalDns(host)
            )
        }
        for (entry in value.split(";")) {
            val parts = entry.split(",").map { it.trim() }
            val cmd = parts[0].toIntOrNull() ?: continue
            val version = parts.getOrNull(1)?.toLongOrNull() ?: continue
            val command = CommandInfo(cmd, version, parts.drop(2))
            val seen = state.hostVersion + state.globalVersion
            state.applyCommand(command)
            if (state.hostVersion + state.globalVersion == seen ||
                (command !in state.getCommands() && command !in state.getAltCommands())) continue
            when (cmd) {
                1 -> manager.refreshHost(host, false)
                2, 6 -> prefs.edit().putBoolean("gslb_force_local_dns_$host", cmd == 2).apply()
                3 -> parts.getOrNull(2)?.let { manager.refreshDnSet(host, it, version, "gslb", false) }
                4 -> manager.tryRefresh(true, false)
            }
        }
        prefs.edit().putLong(hostTimeKeyPrefix() + host, state.hostVersion)
            .putLong(updateTimeKey(), state.globalVersion).apply()
    }

    fun buildHeaders(host: String): Map<String, String> =
        mapOf("TAP-GSLB" to manager.dnsManager.formatHostEntry(host))

    companion object {
        fun updateTimeKey(): String = "gslb_update_time"

        fun hostTimeKeyPrefix(): String = "gslb_host_time_"
    }
}
