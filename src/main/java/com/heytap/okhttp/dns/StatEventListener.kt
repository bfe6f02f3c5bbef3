/*
 * Turns OkHttp call lifecycle callbacks into timing and result statistics. Each callback forwards
 * to the base class, then the optional delegate, then (for most events) the optional dispatcher
 * with a CallTags wrapper, then the optional StatCollector. Only after that does it stamp a time
 * mark on the call and update the CallStat attached to it. The CallStat is created by
 * HttpStatHelper in callStart and read back from the call on later events, so without it every
 * stat block is skipped. Durations are differences between marks stamped by successive events,
 * held in listener fields until recordHttpTimes copies them into the stat's lists.
 */
package com.heytap.okhttp.dns

import android.os.SystemClock
import com.heytap.okhttp.dns.CallTags
import app.callback.Dispatcher
import app.dns3.DnsType
import app.log2.HttpEvent
import app.net.util.NullSafe
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp.extension.util.callTimeInfo
import com.heytap.nearx.okhttp.extension.util.getCallStat
import com.heytap.nearx.okhttp.extension.util.getDnsType
import com.heytap.nearx.okhttp.extension.util.getQuicRtt
import com.heytap.nearx.okhttp.extension.util.getTargetIP
import com.heytap.nearx.okhttp.extension.util.networkType
import com.heytap.nearx.okhttp.extension.util.setCallStat
import com.heytap.nearx.okhttp.extension.util.setNetwork
import com.heytap.nearx.okhttp.extension.util.setQuicRtt
import okhttp3.Call
import com.heytap.nearx.okhttp6.dnsType
import com.heytap.nearx.okhttp6.network
import okhttp3.Connection
import com.heytap.nearx.okhttp6.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import com.heytap.nearx.tap.QuicConnection
import com.heytap.nearx.tap.StatCollector
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import com.heytap.nearx.taphttp.statitics.bean.ExtraTime
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Any of the three constructor arguments may be null; each is used through a safe call, so a
 * missing one only drops its own side effect.
 */
class StatEventListener(private val delegate: EventListener?,
        private val callback: Dispatcher?, private val statHelper: HttpStatHelper?) : EventListener() {
  /**
   * Built only when a helper exists, so collector forwarding and helper reporting are both off
   * without one.
   */
  private val statCollector: StatCollector? = if (statHelper != null) StatCollector(statHelper) else null
  /**
   * The durations below are fields of the listener, not of the call. They keep the latest measured
   * values until newSteam resets them.
   */
  private var dnsTime = 0L
  private var connectTime = 0L
  private var tlsTime = 0L
  private var requestTime = 0L
  private var responseHeaderTime = 0L
  /**
   * Holds the durations of repeated DNS, connect or TLS measurements. Its text is appended to
   * extraTimes, and it is reset on each connection acquired or failed.
   */
  private var extraTime = ExtraTime()

  private fun createCallWrapper(call: Call): CallTags = CallTags(call)

  private fun setCallStat(call: Call, stat: CallStat) {
    call.setCallStat(stat)
  }

  /**
   * Appends one entry to each of the five lists, so entries at the same index belong to one
   * attempt. It runs on a new stream with several protocols, on a non-redirect response and on
   * failure.
   */
  private fun recordHttpTimes(stat: CallStat) {
    stat.httpStat.dnsTimes.add(dnsTime)
    stat.httpStat.connectTimes.add(connectTime)
    stat.httpStat.tlsTimes.add(tlsTime)
    stat.httpStat.requestTimes.add(requestTime)
    stat.httpStat.responseHeaderTimes.add(responseHeaderTime)
  }

  /**
   * Case-insensitive match on the protocol name. A null name gives false, because Kotlin's
   * nullable equals matches null only against null.
   */
  private fun isQuic(protocolName: String?): Boolean {
    return protocolName.equals("QUIC", ignoreCase = true)
  }

  // Clears the per-attempt timings and QUIC values before a new stream is measured
  private fun resetStat(stat: CallStat) {
    dnsTime = 0L
    connectTime = 0L
    tlsTime = 0L
    requestTime = 0L
    responseHeaderTime = 0L
    extraTime.reset()
    stat.commonStat.protocol = ""
    // quicStartTime is restarted rather than zeroed, so the next attempt's QUIC timing starts from
    // now.
    stat.quicStat.quicStartTime = SystemClock.uptimeMillis()
    stat.quicStat.quicDnsTime = 0L
    stat.quicStat.quicConnectTime = 0L
    stat.quicStat.quicHeaderTime = 0L
    stat.quicStat.quicErrorMessage.clear()
  }

  override fun callEnd(call: Call) {
    super.callEnd(call)
    delegate?.callEnd(call)
    callback?.dispatch(HttpEvent.CALL_END, createCallWrapper(call))
    statCollector?.callEnd(call)
    call.callTimeInfo()?.markRequestHeadersEnd()
    call.getCallStat()?.let {
      // The protocol was stored by connectionAcquired or connectFailed, and it decides whether
      // body time goes to the QUIC or the HTTP stat.
      val isQuic = isQuic(it.commonStat.protocol)
      call.callTimeInfo()?.let { timeInfo ->
        if (isQuic) {
          // The connectionAcquired mark is stamped at responseBodyStart and the callEnd mark at
          // responseBodyEnd. For example, 1000 and 1300 give a body time of 300 ms.
          it.quicStat.quicBodyTime = timeInfo.callEnd - timeInfo.connectionAcquired
          statHelper?.callQuicBody(it, true)
        } else {
          it.httpStat.bodyTime = timeInfo.callEnd - timeInfo.connectionAcquired
          statHelper?.callHttpBody(it, true)
        }
      }
    }
  }

  override fun callFailed(call: Call, ioe: IOException) {
    super.callFailed(call, ioe)
    delegate?.callFailed(call, ioe)
    callback?.dispatch(HttpEvent.CALL_FAILED, createCallWrapper(call), ioe)
    statCollector?.callFailed(call, ioe)
    call.callTimeInfo()?.markRequestHeadersEnd()
    call.getCallStat()?.let {
      // The failure path reports the exception, then records the pending attempt, then closes both
      // the call and the body as unsuccessful.
      statHelper?.callException(it, ioe)
      call.callTimeInfo()?.let { timeInfo ->
        requestTime = timeInfo.bodyStart - timeInfo.requestEnd
        // A failed call stores header time as 0, so the recorded entry carries no header duration.
        responseHeaderTime = 0L
        recordHttpTimes(it)
      }
      statHelper?.callEnd(it, false)
      // An empty or non-QUIC protocol name sends the body report to the HTTP handler.
      if (isQuic(it.commonStat.protocol)) {
        statHelper?.callQuicBody(it, false)
      } else {
        statHelper?.callHttpBody(it, false)
      }
    }
  }

  override fun callStart(call: Call) {
    super.callStart(call)
    delegate?.callStart(call)
    callback?.dispatch(HttpEvent.CALL_START, createCallWrapper(call))
    statCollector?.callStart(call)
    // If callTimeInfo is null, no mark is taken, and every later duration block that reads the
    // marks is skipped.
    call.callTimeInfo()?.markDnsStart()
    val url = call.request().url
    // The helper returns the CallStat for this host, path and network type. Attaching it to the
    // call enables every later stat update; a null result leaves the call without one.
    statHelper?.callStart(
        url.host,
        url.encodedPath,
        call.request().networkType())?.let {
      setCallStat(call, it)
    }
  }

  override fun connectEnd(
      call: Call,
      inetSocketAddress: InetSocketAddress,
      proxy: Proxy,
      protocol: Protocol?
  ) {
    super.connectEnd(call, inetSocketAddress, proxy, protocol)
    delegate?.connectEnd(call, inetSocketAddress, proxy, protocol)
    // A null protocol is replaced by a plain Object, so the dispatched arguments are never null.
    callback?.dispatch(HttpEvent.CONNECTION_END,
            createCallWrapper(call),
            inetSocketAddress,
            proxy,
            protocol ?: Object(),
            call.request().url.toString())
    statCollector?.connectEnd(call, inetSocketAddress, proxy, protocol)
    call.callTimeInfo()?.markRequestStart()
    call.getCallStat()?.let {
      call.callTimeInfo()?.let { timeInfo ->
        val duration = timeInfo.requestStart - timeInfo.connectEnd
        // The connectEnd mark was stamped in connectStart and the requestStart mark just now, so
        // duration covers the whole connect, including any TLS in between. A nonzero connectTime
        // means an earlier connect was already measured, so this one is also kept as extra. For
        // example, 80 then 120 leaves both connectTime and the extra connect at 120.
        if (connectTime > 0) {
          extraTime.connect = duration
        }
        connectTime = duration
        it.quicStat.quicConnectTime = duration
      }
    }
  }

  override fun connectFailed(
      call: Call,
      inetSocketAddress: InetSocketAddress,
      proxy: Proxy,
      protocol: Protocol?,
      ioe: IOException
  ) {
    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
    delegate?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
    callback?.dispatch(HttpEvent.CONNECTION_FAILED, createCallWrapper(call), inetSocketAddress, proxy, ioe)
    statCollector?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
    call.callTimeInfo()?.markStart()
    call.getCallStat()?.let {
      it.commonStat.targetIp = call.getTargetIP().orEmpty()
      // This reads the protocol stored before the failure, because the next line overwrites it.
      if (isQuic(it.commonStat.protocol)) {
        it.quicStat.quicRtt = call.getQuicRtt() ?: 0L
      }
      // A null protocol is stored as HTTP.
      it.commonStat.protocol = protocol?.name ?: "HTTP"
      // Commits the repeat-attempt durations gathered so far to extraTimes and clears them, as
      // connectionAcquired does.
      it.httpStat.extraTimes.add(extraTime.toString())
      extraTime.reset()

      // A call with no DNS type resolves from 0.
      statHelper?.connFailed(
          it,
          NullSafe.orEmpty(inetSocketAddress.address?.hostAddress),
          DnsType.resolve(NullSafe.orZero(call.getDnsType())),
          ioe
      )
    }
  }

  /**
   * Forwards only; it sends no dispatcher event and takes no time mark.
   */
  override fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
    super.connectSocketEnd(call, inetSocketAddress, proxy)
    delegate?.connectSocketEnd(call, inetSocketAddress, proxy)
    statCollector?.connectSocketEnd(call, inetSocketAddress, proxy)
  }

  override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
    super.connectStart(call, inetSocketAddress, proxy)
    delegate?.connectStart(call, inetSocketAddress, proxy)
    callback?.dispatch(HttpEvent.CONNECTION_START,
            createCallWrapper(call),
            inetSocketAddress,
            proxy)
    statCollector?.connectStart(call, inetSocketAddress, proxy)
    // Stamps the mark that connectEnd subtracts. It also clears the call's QUIC RTT, so a failure
    // on this attempt does not report an earlier connection's value.
    call.callTimeInfo()?.markConnectEnd()
    call.setQuicRtt(0L)
  }

  override fun connectionAcquired(call: Call, connection: Connection) {
    super.connectionAcquired(call, connection)
    delegate?.connectionAcquired(call, connection)
    // The route's network is stored on the call whether or not a CallStat exists.
    call.setNetwork(connection.route().address.network)
    callback?.dispatch(HttpEvent.CONNECTION_ACQUIRED,
            createCallWrapper(call),
            connection.route().socketAddress)
    statCollector?.connectionAcquired(call, connection)

    val address = connection.route().socketAddress.address
    // An unresolved address yields an empty IP string, which is both stored in the stat and set on
    // the request below.
    val targetIp = NullSafe.orEmpty(address?.hostAddress)
    call.getCallStat()?.let {
      it.commonStat.targetIp = targetIp
      it.commonStat.protocol = NullSafe.orEmpty(connection.protocol().name)
      it.httpStat.extraTimes.add(extraTime.toString())
      extraTime.reset()

      statHelper?.connAcquire(
          it,
          targetIp,
          DnsType.resolve(NullSafe.orZero(connection.route().dnsType)),
          connection.route().address.network
      )
      // Only a QuicConnection exposes rtt, and the value is written to both the call and the stat.
      if (connection is QuicConnection) {
        val rtt = connection.rtt()
        call.setQuicRtt(rtt)
        it.quicStat.quicRtt = rtt
      }
      // Replaces the domain stored in dnsStart with the connected address's host name. Per
      // InetAddress rules, reading it may trigger a reverse lookup.
      address?.hostName?.let { hostName ->
        it.quicStat.quicDomain = hostName
      }
    }
    // Runs even without a CallStat, so the request carries the target IP of the latest acquired
    // connection.
    RequestExtFunc.setTargetIP(call.request(), targetIp)
  }

  override fun connectionReleased(call: Call, connection: Connection) {
    super.connectionReleased(call, connection)
    delegate?.connectionReleased(call, connection)
    callback?.dispatch(HttpEvent.CONNECTION_RELEASED, createCallWrapper(call), connection)
    statCollector?.connectionReleased(call, connection)
  }

  override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
    super.dnsEnd(call, domainName, inetAddressList)
    delegate?.dnsEnd(call, domainName, inetAddressList)
    callback?.dispatch(HttpEvent.DNS_END, createCallWrapper(call), domainName, inetAddressList)
    statCollector?.dnsEnd(call, domainName, inetAddressList)
    call.callTimeInfo()?.markConnectStart()
    call.getCallStat()?.let {
      call.callTimeInfo()?.let { timeInfo ->
        val duration = timeInfo.connectStart - timeInfo.dnsEnd
        // The dnsEnd mark was stamped at dnsStart and the connectStart mark just now, so duration
        // is the lookup time, e.g. 1040 - 1000 = 40 ms. A lookup measured while dnsTime is already
        // nonzero is also kept in extraTime.dns.
        if (dnsTime > 0) {
          extraTime.dns = duration
        }
        dnsTime = duration
        // The same value feeds the QUIC stat whatever the protocol.
        it.quicStat.quicDnsTime = duration
      }
    }
  }

  override fun dnsStart(call: Call, domainName: String) {
    super.dnsStart(call, domainName)
    delegate?.dnsStart(call, domainName)
    callback?.dispatch(HttpEvent.DNS_START, createCallWrapper(call), domainName)
    statCollector?.dnsStart(call, domainName)
    // Stamps the mark that dnsEnd treats as the lookup start.
    call.callTimeInfo()?.markDnsEnd()
    call.getCallStat()?.let {
      // The domain is stored for QUIC stats; connectionAcquired may later replace it.
      it.quicStat.quicDomain = domainName
    }
  }

  override fun newSteam(call: Call) {
    super.newSteam(call)
    delegate?.newSteam(call)
    statCollector?.newSteam(call)
    call.getCallStat()?.let {
      // The finished attempt is recorded and reset only when the stat lists more than one
      // protocol. With one protocol, the times stay in the fields until the response or the
      // failure records them.
      if (it.commonStat.protocols.size > 1) {
        recordHttpTimes(it)
        resetStat(it)
      }
    }
  }

  override fun requestBodyEnd(call: Call, byteCount: Long) {
    super.requestBodyEnd(call, byteCount)
    delegate?.requestBodyEnd(call, byteCount)
    callback?.dispatch(HttpEvent.REQUEST_BODY_END, createCallWrapper(call), byteCount)
    statCollector?.requestBodyEnd(call, byteCount)
    // Stamps responseEnd after the request body; no duration in this class reads it.
    call.callTimeInfo()?.markResponseEnd()
  }

  override fun requestBodyStart(call: Call) {
    super.requestBodyStart(call)
    delegate?.requestBodyStart(call)
    callback?.dispatch(HttpEvent.REQUEST_BODY_START, createCallWrapper(call))
    statCollector?.requestBodyStart(call)
    // Stamps responseStart before the request body; no duration in this class reads it.
    call.callTimeInfo()?.markResponseStart()
  }

  /**
   * Forwards only; it sends no dispatcher event and takes no mark.
   */
  override fun requestEnd(call: Call, success: Boolean) {
    super.requestEnd(call, success)
    delegate?.requestEnd(call, success)
    statCollector?.requestEnd(call, success)
  }

  override fun requestHeadersEnd(call: Call, request: Request) {
    super.requestHeadersEnd(call, request)
    delegate?.requestHeadersEnd(call, request)
    callback?.dispatch(HttpEvent.REQUEST_HEADER_END, createCallWrapper(call), request)
    statCollector?.requestHeadersEnd(call, request)
    // Stamps callStart once the request headers have been written.
    call.callTimeInfo()?.markCallStart()
  }

  override fun requestHeadersStart(call: Call) {
    super.requestHeadersStart(call)
    delegate?.requestHeadersStart(call)
    callback?.dispatch(HttpEvent.REQUEST_HEADER_START, createCallWrapper(call))
    statCollector?.requestHeadersStart(call)
    // Stamps the requestEnd mark, which the response-header handlers use as the start of the
    // request wait.
    call.callTimeInfo()?.markRequestEnd()
  }

  override fun responseBodyEnd(call: Call, byteCount: Long) {
    super.responseBodyEnd(call, byteCount)
    delegate?.responseBodyEnd(call, byteCount)
    callback?.dispatch(HttpEvent.RESPONSE_BODY_END, createCallWrapper(call), byteCount)
    statCollector?.responseBodyEnd(call, byteCount)
    // Stamps callEnd once the response body has been read; callEnd subtracts from it.
    call.callTimeInfo()?.markCallEnd()
  }

  override fun responseBodyStart(call: Call) {
    super.responseBodyStart(call)
    delegate?.responseBodyStart(call)
    callback?.dispatch(HttpEvent.RESPONSE_BODY_START, createCallWrapper(call))
    statCollector?.responseBodyStart(call)
    // Stamps connectionAcquired at response body start; callEnd uses it as the start of body time.
    call.callTimeInfo()?.markConnectionAcquired()
  }

  /**
   * Forwards only, with no dispatcher event.
   */
  override fun responseEnd(call: Call, success: Boolean, response: Response?) {
    super.responseEnd(call, success, response)
    delegate?.responseEnd(call, success, response)
    statCollector?.responseEnd(call, success, response)
  }

  override fun responseHeadersEnd(call: Call, response: Response) {
    super.responseHeadersEnd(call, response)
    delegate?.responseHeadersEnd(call, response)
    callback?.dispatch(HttpEvent.RESPONSE_HEADER_END, createCallWrapper(call), response)
    statCollector?.responseHeadersEnd(call, response)
    call.callTimeInfo()?.markConnectionReleased()
    // The last response code is set on the request for every response, redirects included, with or
    // without a CallStat.
    RequestExtFunc.setLastResponseCode(call.request(), NullSafe.orZero(response.code))
    call.getCallStat()?.let {
      val responseCode = NullSafe.orZero(response.code)
      statHelper?.callResponseHeadersEnd(it, responseCode)

      call.callTimeInfo()?.let { timeInfo ->
        if (isQuic(it.commonStat.protocol)) {
          // QUIC header time spans from request headers start to now, e.g. 900 - 700 = 200 ms. The
          // QUIC part of the stat is then closed as successful.
          it.quicStat.quicHeaderTime = timeInfo.connectionReleased - timeInfo.requestEnd
          statHelper?.callQuicEnd(it, true)
        }
        // From the bodyStart mark taken in responseHeadersStart to the mark taken just above, e.g.
        // 900 - 850 = 50 ms; the wait before it counts to requestTime.
        responseHeaderTime = timeInfo.connectionReleased - timeInfo.bodyStart
      }

      // Redirect responses are not reported as the end of the call here
      if (responseCode < 300 || responseCode > 399) {
        recordHttpTimes(it)
        statHelper?.callEnd(it, true)
        it.bodyException = true
      }
    }
  }

  override fun responseHeadersStart(call: Call) {
    super.responseHeadersStart(call)
    delegate?.responseHeadersStart(call)
    callback?.dispatch(HttpEvent.RESPONSE_HEADER_START, createCallWrapper(call))
    statCollector?.responseHeadersStart(call)
    // Stamps bodyStart when response headers begin. The request wait runs from the requestEnd mark
    // to it, e.g. 850 - 700 = 150 ms.
    call.callTimeInfo()?.markBodyStart()
    call.getCallStat()?.let {
      call.callTimeInfo()?.let { timeInfo ->
        requestTime = timeInfo.bodyStart - timeInfo.requestEnd
      }
    }
  }

  /**
   * Not an override: it takes an extra Int that only the collector receives, while super and the
   * delegate get the two-argument form. A null handshake is dispatched as a plain Object.
   */
  fun secureConnectEnd(call: Call, handshake: Handshake?, i: Int?) {
    super.secureConnectEnd(call, handshake)
    delegate?.secureConnectEnd(call, handshake)
    callback?.dispatch(HttpEvent.SECURE_CONNECT_END, createCallWrapper(call), handshake ?: Object(),
            call.request().url.toString())
    statCollector?.secureConnectEnd(call, handshake, i)
    call.callTimeInfo()?.markSecureEnd()
    call.getCallStat()?.let {
            call.callTimeInfo()?.let {
                timeInfo ->
              val tlsDuration = timeInfo.secureEnd - timeInfo.secureStart

              // Uses secureStart and secureEnd, e.g. 500 and 560 give 60 ms. A measurement taken
              // while tlsTime is already nonzero is also kept as extra TLS time.
              if (tlsTime > 0) {
                extraTime.tls = tlsDuration
              }
              tlsTime = tlsDuration
            }
    }
  }

  override fun secureConnectStart(call: Call) {
    super.secureConnectStart(call)
    delegate?.secureConnectStart(call)
    callback?.dispatch(HttpEvent.SECURE_CONNECT_START, createCallWrapper(call))
    statCollector?.secureConnectStart(call)
    // Stamps secureStart, the start of the TLS span that secureConnectEnd reads.
    call.callTimeInfo()?.markSecureStart()
  }
}
