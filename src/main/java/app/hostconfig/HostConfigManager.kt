/*
 * Serves per-host strategy names and per-IP failure weights to DNS resolution through the
 * DnsResolver methods. loadHostStrategies runs once per instance and fills the host map in the
 * callback given to hostDao's query. If syncLocalHosts was called while that map was empty, the
 * callback calls it again once rows arrive. Weights are keyed by IP plus the ConfigProvider
 * version, so a new version starts every IP at 0.
 */
package app.hostconfig

import app.callback.ConfigProvider
import app.dns.httpdns.DnsPlugin
import app.log2.Logger
import app.net.util.NullSafe
import com.heytap.nearx.cloudconfig.b_2
import com.heytap.nearx.cloudconfig.g.g
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.ConcurrentHashMap

internal class HostConfigManager(
    val heyCenter: HeyCenter,
    val cloudConfigCtrl: b_2
) : DnsPlugin.DnsResolver {
    private val tag = "HostConfigManager"

    private val loggerLazy = lazy { heyCenter.getLogger() }
    private val hostDaoLazy = lazy { cloudConfigCtrl.b(HostDao::class.java) }

    private val logger2: Logger by loggerLazy
    private val hostDao: HostDao by hostDaoLazy

    private var hostStrategies = ConcurrentHashMap<String, String>()
    private val ipScores = ConcurrentHashMap<Pair<String, String>, Float>()
    // 是否等待从后台同步策略配置列表
    private var syncPending = false
    /**
     * Set before the query runs, so later calls return at once even while the query is pending or
     * after it yields no rows.
     */
    @Volatile
    private var loaded = false

    fun loadHostStrategies() {
        if (loaded) {
            // already loaded
            return
        }
        synchronized(this) {
            // Checked again under the lock so that only one of several racing callers goes on to
            // query.
            if (loaded) {
                return
            }
            loaded = true
        }
        logger2.info(tag, "load ip strategy configs from db..")
        hostDao.queryHosts().a(g.a.a()).b {
            if (it.isNotEmpty()) {
                it.forEach {
                    hostStrategies[it.host] = it.strategy
                }
                logger2.debug(tag, "list of strategy is $hostStrategies")
                if (syncPending) {
                    syncLocalHosts()
                }
            }
        }
    }

    fun syncLocalHosts(): Boolean {
        // With no strategies yet the sync is deferred: false is returned, and the load callback
        // retries once rows exist.
        if (hostStrategies.isEmpty()) {
            syncPending = true
            return false
        }
        logger2.info(tag, "sync local hosts ip strategy..")
        // 清除pending态
        syncPending = false
        // 同步db中存放的ip策略
        cloudConfigCtrl.e()
        return true
    }

    private fun toScoreKey(ip: String): Pair<String, String> {
        val version = NullSafe.orEmpty(heyCenter.getComponent(ConfigProvider::class.java)?.getVersion())
        return Pair(ip, version)
    }

    /**
     * An IP never marked failed, or marked only under another version, has no entry and weighs 0.
     */
    override fun getWeight(ip: String) = ipScores[toScoreKey(ip)]?.toInt() ?: 0

    override fun markFailed(ip: String) {
        val key = toScoreKey(ip)
        // getWeight truncates, so three failures (-0.9) still read 0 and four (-1.2) read -1. The
        // update is atomic, so failures marked on several request threads all count.
        ipScores.merge(key, -0.3f) { score, penalty -> score + penalty }
    }

    /**
     * Blank hosts and hosts with no stored strategy get "default"; with lazy2 a sync is attempted
     * on every call first.
     */
    override fun resolve(host: String, lazy2: Boolean): String {
        if (host.isBlank()) {
            return "default"
        }
        if (lazy2) {
            syncLocalHosts()
        }
        return hostStrategies[host] ?: "default"
    }

}
