/*
 * Contract for reordering on behalf of a requesting Context, mapping a ReorderRequest to a
 * ReorderResult.
 */
package app.sdk;

import android.content.Context;

import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ReorderRequest;
import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ReorderResult;

public interface Reorderer {


    ReorderResult reorder(Context requester, ReorderRequest request);
}
