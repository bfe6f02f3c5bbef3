/*
 * Contract for running a deep link for a requesting Context, turning a DeepLinkRequest into a
 * DeepLinkResult.
 */
package app.deeplink;

import android.content.Context;

import com.heytap.msp.opos.sv.interapi.bean.commonad.deeplink.DeepLinkRequest;
import com.heytap.msp.opos.sv.interapi.bean.commonad.deeplink.DeepLinkResult;

public interface DeepLinker {
    DeepLinkResult executeDeepLink(Context requester, DeepLinkRequest request);
}
