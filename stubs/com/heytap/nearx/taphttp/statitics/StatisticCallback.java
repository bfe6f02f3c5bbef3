/* Stand-in for the maker's network statistics (outside code, not served): where an app may take
 * the statistics; nothing here registers one. */
package com.heytap.nearx.taphttp.statitics;

public interface StatisticCallback {
}
