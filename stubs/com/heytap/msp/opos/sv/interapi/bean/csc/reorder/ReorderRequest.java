/* Stand-in for a request/result bean of the maker's service API (a device service, not rebuilt here). */
package com.heytap.msp.opos.sv.interapi.bean.csc.reorder;

public class ReorderRequest {
}
