/*
 * Holds the outcome of one resolution: the first address, all addresses, the host name, the owning
 * tag, and a StageTimer of stage times.
 */
package app.dns3

import java.net.InetSocketAddress

/**
 * 解析结果
 */
class ResolveResult {

	var timing: StageTimer = StageTimer()

	/**
	 * 解析后的第1个地址
	 */
	var address: InetSocketAddress? = null

	/**
	 * 解析后的全部ip列表
	 */
	var addresses: List<InetSocketAddress>? = null

	/**
	 * 解析后的域名部分
	 */
	var hostName: String? = null

	/**
	 * 表示解析结果属于哪个dnsTag
	 */
	var tag: String? = null

	/**
	 * The copy gets only timing and address; addresses, hostName and tag stay null.
	 */
	fun copy(): ResolveResult {
		val copy = ResolveResult()
		copy.timing.copyFrom(timing)
		copy.address = address
		return copy
	}

	fun updateTiming(t: StageTimer?) {


		// A null t leaves timing unchanged.
		timing.copyFrom(t)
	}

	fun getHostAddress(): String? {
		return address?.address?.hostAddress
	}

	fun getHostAddresses(): MutableList<String> {
		val result: MutableList<String> = ArrayList<String>()
		addresses?.let { list ->
			for (address in list) {
				var addr = address.address?.hostAddress
				// Skips entries with no InetAddress, such as unresolved addresses; a null list
				// gives an empty result.
				if (addr != null) {
					result.add(addr)
				}
			}
		}
		return result
	}


}
