/*
 * Records millisecond timestamps for the stages of a call: DNS, connect, secure setup, request,
 * response, body and connection use. Each mark method stamps one field with now() and returns
 * this, so calls can be chained. A field that was never marked stays 0, so a duration read before
 * both of its ends are marked mixes 0 with a real time. ResolveResult takes another timer's stamps
 * through copyFrom.
 */
package app.dns3

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Locale

class StageTimer {
	/**
	 * 开始时间
	 */
	var callStart: Long = 0

	/**
	 * dns开始时间
	 */
	var dnsStart: Long = 0

	/**
	 * dns结束时间
	 */
	var dnsEnd: Long = 0

	/**
	 * 连接开始
	 */
	var connectStart: Long = 0

	/**
	 * 连接结束
	 */
	var connectEnd: Long = 0

	/**
	 * 加密/认证 开始
	 */
	var secureStart: Long = 0

	/**
	 * 准备好 开始请求
	 */
	var requestStart: Long = 0


	/**
	 * 加密/认证 结束
	 */
	var secureEnd: Long = 0

	/**
	 * 请求结束
	 */
	var requestEnd: Long = 0

	/**
	 * 响应开始
	 */
	var responseStart: Long = 0

	/**
	 * 响应结束
	 */
	var responseEnd: Long = 0

	/**
	 * 读取响应体开始
	 */
	var bodyStart: Long = 0

	/**
	 * 连接被获取
	 */
	var connectionAcquired: Long = 0

	/**
	 * 连接被释放
	 */
	var connectionReleased: Long = 0

	/**
	 * 调用结束
	 */
	var callEnd: Long = 0

	/**
	 * 请求头结束
	 */
	var requestHeadersEnd: Long = 0


	private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault())


	fun markConnectionAcquired(): StageTimer {
		connectionAcquired = now()
		return this
	}

	fun markCallEnd(): StageTimer {
		callEnd = now()
		return this
	}

	/**
	 * Sets requestStart only the first time, so later calls keep the original stamp. It also
	 * closes an open secure stage: if secureStart is set and secureEnd is still 0, secureEnd gets
	 * the same time. For example, secureStart=100 and now=130 give secureEnd=130, so
	 * getSecureDuration returns 30.
	 */
	fun markStart(): StageTimer {
		val currentTime = now()
		if (requestStart == 0L) {
			requestStart = currentTime
		}

		if (secureStart > 0 && secureEnd == 0L) {
			secureEnd = currentTime
		}

		return this
	}

	fun markRequestHeadersEnd(): StageTimer {
		requestHeadersEnd = now()
		return this
	}

	fun markDnsStart(): StageTimer {
		dnsStart = now()
		return this
	}

	fun markDnsEnd(): StageTimer {
		dnsEnd = now()
		return this
	}
	fun markSecureStart(): StageTimer {
		secureStart = now()
		return this
	}


	fun markConnectEnd(): StageTimer {
		this.connectEnd = now()
		return this
	}

	fun markConnectStart(): StageTimer {
		connectStart = now()
		return this
	}

	/**
	 * Unlike markStart, this overwrites requestStart on every call.
	 */
	fun markRequestStart(): StageTimer {
		requestStart = now()
		return this
	}

	/**
	 * Time from the end of connect to the start of the request; for example, connectEnd=200 and
	 * requestStart=250 give 50.
	 */
	fun getRequestDuration(): Long {
		return requestStart - connectEnd
	}

	fun getSecureDuration(): Long {
		return secureEnd - secureStart
	}

	fun markSecureEnd(): StageTimer {
		this.secureEnd = now()
		return this
	}

	fun markRequestEnd(): StageTimer {
		requestEnd = now()
		return this
	}

	fun markResponseStart(): StageTimer {
		responseStart = now()
		return this
	}

	fun markCallStart(): StageTimer {
		callStart = now()
		return this
	}

	fun markResponseEnd(): StageTimer {
		responseEnd = now()
		return this
	}

	/**
	 * 开始读取响应体
	 */
	fun markBodyStart(): StageTimer {
		bodyStart = now()
		return this
	}

	fun markConnectionReleased(): StageTimer {
		connectionReleased = now()
		return this
	}

	/**
	 * Uptime since boot, not counting deep sleep, so the stamps are useful only as differences,
	 * not as wall-clock times.
	 */
	fun now(): Long {
		return SystemClock.uptimeMillis()
	}

	fun copyFrom(other: StageTimer?) {
		// Copies every stamp field one by one; a null other leaves this timer as it was. A new
		// stamp field must be added here too, or copies will lose it.
		if (other != null) {
			dnsStart = other.dnsStart
			dnsEnd = other.dnsEnd
			connectStart = other.connectStart
			connectEnd = other.connectEnd
			requestStart = other.requestStart
			secureStart = other.secureStart
			secureEnd = other.secureEnd
			requestEnd = other.requestEnd
			callStart = other.callStart
			responseStart = other.responseStart
			responseEnd = other.responseEnd
			bodyStart = other.bodyStart
			connectionReleased = other.connectionReleased
			connectionAcquired = other.connectionAcquired
			callEnd = other.callEnd
			requestHeadersEnd = other.requestHeadersEnd
		}
	}
}
