/*
 * Resolves hostnames through per-host HTTP DNS resolvers and passes DNS results on to callbacks.
 * The companion keeps one stored instance, built by init. lookupHost, report and getInstanceStatus
 * all forward to that instance; with no instance, lookupHost returns null and report does nothing.
 * A lookup goes through queryHost's checks, then resolveInSub, which reuses or creates a resolver,
 * and then an InetAddress is filled into each returned IpInfo. Reports run on the I/O executor and
 * go both to the caller's listener and to the companion's listener.
 */
package allnet.dns

import android.content.Context
import app.core.BuildType
import app.core.DeviceResource
import app.core.Env
import app.log2.Logger
import app.net.util.IpAddressUtil
import app.net.util.ipv6Address
import app.net.util.orEmpty
import app.net.util.unboxOrZero
import dns.callback.DnsState
import dns.callback.HttpDnsDao
import okhttp6.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

internal class AllnetHttpDnsLogic(
  private val envVariant: Env,
  private val httpDnsDao: HttpDnsDao,
  val deviceResource: DeviceResource,
  private val allnetDnsConfig: AllnetDnsConfig,
) {
  private val appContext: Context by lazy {
    deviceResource.context.applicationContext
  }
  val logger: Logger by lazy {
    deviceResource.logger
  }
  private val executor by lazy {
    deviceResource.ioExecutor
  }

  /**
   * Resolvers keyed by host. An entry stays in the map only while its resolver still reports busy
   * after a lookup has finished.
   */
  private val subResolvers = ConcurrentHashMap<String, HttpDnsResolver>()
  /**
   * Set once from the environment. When it is false, queryHost returns null, reportIfEnabled drops
   * the report and getStatus returns 0.
   */
  private val enabled: Boolean

  init {
    // Both credentials must be non-empty. require throws IllegalArgumentException, so a bad config
    // makes init throw instead of returning null.
    require(allnetDnsConfig.appId.isNotEmpty()) { "appId cannot be null" }
    require(allnetDnsConfig.appSecret.isNotEmpty()) { "appSecret cannot be null" }
    logger.debug(
      TAG,
      "init. appId:${allnetDnsConfig.appId}, appSecret:***"
    )
    enabled = envVariant.isEnabled()
  }

  companion object {
    private const val TAG = "AllnetHttpDnsLogic"
    private var instance: AllnetHttpDnsLogic? = null
      get() = field
      set(value) {
        field = value
      }

    private var region: String = ""

    /**
     * Global switch read by queryHost and resolveInSub; it starts as true.
     */
    private var allnetEnabled: Boolean = true
    /**
     * Companion-level callback. While it is null, isAllowed returns false and postReport skips the
     * second notification.
     */
    private var listener: DnsCallback? = null

    fun getInstanceStatus(): Int {
      return (instance?.getStatus()).unboxOrZero()
    }

    fun lookupHost(host: String, url: String, forceRefresh: Boolean): List<IpInfo>? {
      return instance?.queryHost(host, url, forceRefresh)
    }

    fun init(
      context: Context?,
      region: String,
      appId: String,
      appSecret: String,
      executor: ExecutorService,
      deviceResource: DeviceResource
    ): AllnetHttpDnsLogic? {
      return when (context) {
        null -> null
        else -> {
          // The outer check avoids taking the lock once an instance exists. The inner `instance
          // ?:` stops a thread that was waiting on the lock from building a second instance.
          if (instance == null) {
            synchronized(AllnetHttpDnsLogic::class.java) {
              instance =
                instance ?: run {
                  setRegion(region)
                  val allnetDnsConfig = AllnetDnsConfig(
                    enable = true,
                    region = region,
                    appId = appId,
                    appSecret = appSecret
                  )
                  // The region is upper-cased with the default locale, so "sg" becomes "SG", and
                  // the build type is always RELEASE.
                  val envConfig = Env(BuildType.RELEASE, region.uppercase(Locale.getDefault()))
                  val dns = HttpDnsDao.getOrCreate(context)
                  context.getSharedPreferences(
                    "allnetHttpDnsInstance",
                    Context.MODE_PRIVATE
                  )
                  AllnetHttpDnsLogic(envConfig, dns, deviceResource, allnetDnsConfig)
                }
            }
          }
          // Once an instance exists, it is returned as is and the region and credentials passed in
          // later are ignored.
          instance
        }
      }
    }

    fun setRegion(region: String) {
      AllnetHttpDnsLogic.region = region
    }

    fun isAllowed(context: Context?, host: String?, port: Int?, domainUrl: String?): Boolean {
      return listener?.validate(context, host, port, domainUrl) ?: false
    }

    fun report(listener: DnsCallback?, url: String, ip: String, result: DnsState) {
      instance?.reportIfEnabled(listener, url, ip, result)
    }
  }

  fun resolveInSub(host: String, domainUrl: String, forceRefresh: Boolean): List<IpInfo>? {
    if (!allnetEnabled) {
      return null
    }

    // One resolver per host is reused while it remains in the map. It is read once, as another
    // lookup may remove it at any time.
    val existing = subResolvers[host]
    val resolver = when {
      existing != null -> {
        logger.debug(TAG, "get exist sub($host)")
        existing
      }

      else -> {
        HttpDnsResolver(host, envVariant, deviceResource, httpDnsDao).apply {
          subResolvers[host] = this
          logger.debug(TAG, "create sub($host)")
        }
      }
    }
    // The flag passed here is the negation of forceRefresh, so forceRefresh = true passes false.
    return resolver.getDnsList(
      domainUrl,
      !forceRefresh,
      allnetDnsConfig.appId,
      allnetDnsConfig.appSecret
    ).also {
      // If the resolver is idle when its result comes back, its RAM cache is cleared and it is
      // removed from the map. The next lookup for this host then builds a fresh resolver. A busy
      // resolver stays in the map so that concurrent lookups keep sharing it.
      if (!resolver.isBusy()) {
        resolver.clearRamCache()
        subResolvers.remove(host)
        logger.debug(TAG, "sub ($host) cache release")
      } else {
        logger.debug(TAG, "sub($host) still in the cache")
      }
    }
  }

  private fun queryHost(host: String, domainUrl: String, forceRefresh: Boolean): List<IpInfo>? {
    if (!enabled) {
      return null
    }
    if (host.isEmpty()) {
      logger.warn(TAG, "ignore empty host. url:$domainUrl")
      return null
    }
    if (!allnetEnabled) {
      logger.debug(TAG, "allnet global disabled. ignore host:$host")
      return null
    }

    // Hosts that are already IP literals are not resolved, and the method returns null for them.
    return when (IpAddressUtil.isIpAddress(host)) {
      true -> null.also {
        logger.warn(TAG, "ignore ip. host($host)")
      }

      else -> resolveInSub(host, domainUrl, forceRefresh)?.apply {
        forEach {
          fillInetAddress(it)
        }
        if (size.unboxOrZero() > 0) {
          logger.info(TAG, "lookup ext dns $this")
        }
      }
    }
  }

  private fun reportIfEnabled(
    listener: DnsCallback?,
    domainUrl: String,
    ip: String,
    result: DnsState
  ) {
    when {
      !enabled -> return
      // Reports with an empty URL are dropped before anything is scheduled.
      domainUrl.isEmpty() -> return
      else -> postReport(listener, domainUrl, ip, result)
    }
  }

  private fun postReport(
    listener: DnsCallback?,
    domainUrl: String,
    ip: String,
    result: DnsState,
  ) {
    // The caller's listener is notified first and the companion's listener second, both with the
    // same arguments. Either one is skipped when it is null.
    executor.execute {
      listener?.onDnsEvent(
        appContext,
        domainUrl,
        ip,
        result.isActive,
        result.isFailed,
        result.host.orEmpty()
      )
      AllnetHttpDnsLogic.listener?.onDnsEvent(
        appContext,
        domainUrl,
        ip,
        result.isActive,
        result.isFailed,
        result.host.orEmpty()
      )
    }
  }

  private fun fillInetAddress(ipInfo: IpInfo) {
    try {
      when {
        // An IPv6 address is built from its bytes with the host name attached. An IPv4 literal
        // goes through getByName, which parses a literal without a lookup. A string that is
        // neither leaves the IpInfo unchanged.
        IpAddressUtil.isIpv6(ipInfo.ip) -> {
          val address = InetAddress.getByAddress(
            ipInfo.host,
            ipv6Address(ipInfo.ip)
          )
          ipInfo.inetAddress = address
          ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(address))
        }

        IpAddressUtil.isIpv4(ipInfo.ip) -> {
          val address = InetAddress.getByName(ipInfo.ip)
          ipInfo.inetAddress = address
          ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(address))
        }
      }
    } catch (e: UnknownHostException) {
      // On failure the IpInfo keeps whatever address fields it already had.
      logger.error(TAG, "create inetAddress fail ${ipInfo.ip}")
    }
  }

  private fun getStatus(): Int {
    // The result is 1 only when the environment is enabled and the global switch is on; otherwise
    // it is 0.
    return when {
      !enabled -> 0
      allnetEnabled -> 1
      else -> 0
    }
  }

}
