/*
 * Declares the query that reads the stored host strategy rows.
 */
package app.hostconfig

import com.heytap.ipswitcher.config.HostEntity
import com.heytap.nearx.cloudconfig.g.c

interface HostDao {

    fun queryHosts(): c<List<HostEntity>>
}
