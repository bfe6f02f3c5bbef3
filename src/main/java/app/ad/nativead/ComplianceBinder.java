/*
 * Fills an ad's compliance block (developer name, app version and app name) from the ad data, then
 * hands the privacy, permission and description labels to the SDK so that it handles their clicks.
 * bindCompliance is the entry point. It does nothing when the activity is null or when the ad data
 * reports that it cannot use the privacy component. It hides the block when the ad carries no
 * compliance info. The three listeners passed to the SDK only log their events.
 */
package app.ad.nativead;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeComplianceListener;

import java.util.LinkedList;

import app.ad.config.Logger;

import splashad.ResourceIds.IdRes;

public class ComplianceBinder {
    public static final String TAG ="ComplianceInfoUtils";

    /**
     * adData must be non-null, because it is dereferenced in the log line before the activity
     * check. The compliance block is found through the activity's view hierarchy by its id.
     */
    public static void bindCompliance(Activity context,
                                      INativeAdvanceData adData,
                                      ViewGroup container) {
        Logger.d(TAG, "bindCompliance" + adData.getCreativeType());
        if (context != null) {
            // The capability check runs before any view lookup, so an ad without the privacy
            // component leaves the block's visibility as an earlier ad left it.
            if (!adData.canIUse("nativePrivacyComponent")) {
                Log.d(TAG,"INativeAdvanceData not allow to use privacy component");
                return;
            }
            ViewGroup complianceView = (ViewGroup) context.findViewById(IdRes.item_compliance_info);
            Log.d(TAG, "compliance info =" + adData.getComplianceInfo());
            // getComplianceInfo is called again for each field rather than held in a local. Each
            // label gets black text before its value is set.
            if (adData.getComplianceInfo() != null) {

                ((TextView)complianceView.findViewById(IdRes.developer_name)).setTextColor(Color.BLACK);
                ((TextView)complianceView.findViewById(IdRes.developer_name)).setText(adData.getComplianceInfo().getDeveloperName());
                ((TextView)complianceView.findViewById(IdRes.version_name)).setTextColor(Color.BLACK);
                ((TextView)complianceView.findViewById(IdRes.version_name)).setText(adData.getComplianceInfo().getAppVersion());
                ((TextView)complianceView.findViewById(IdRes.app_name_tv)).setTextColor(Color.BLACK);
                ((TextView)complianceView.findViewById(IdRes.app_name_tv)).setText(adData.getComplianceInfo().getAppName());

                // The block must be shown explicitly here, because the GONE branch below may have
                // hidden it for an earlier ad that had no compliance info.
                complianceView.setVisibility(View.VISIBLE);
                // 分别将隐私、权限、应用介绍控件与对应的监听器关联

                adData.bindToComplianceView(context,
                        new LinkedList<View>() {{
                            // Each list passed to the SDK holds one view and is followed by its
                            // listener, in this order: privacy, then permission, then app
                            // description.
                            add(((TextView)complianceView.findViewById(IdRes.privacy_name)));
                        }},
                        new INativeComplianceListener() {
                            // Clicks and closes are only logged here; any reaction to them is left
                            // to the SDK.
                            @Override
                            public void onClick(View clickView) {
                                Log.d(TAG, "privacy onclick = " + clickView);
                            }

                            @Override
                            public void onClose() {
                                Log.d(TAG, "privacy onClose ");
                            }
                        },
                        new LinkedList<View>() {{
                            add(((TextView)complianceView.findViewById(IdRes.permission_name)));
                        }},
                        new INativeComplianceListener() {
                            @Override
                            public void onClick(View clickView) {
                                Log.d(TAG, "permission onclick = " + clickView);
                            }

                            @Override
                            public void onClose() {
                                Log.d(TAG, "permission onClose ");
                            }
                        },
                        new LinkedList<View>() {{
                            add(((TextView)complianceView.findViewById(IdRes.app_desc_name)));
                        }},
                        new INativeComplianceListener() {
                            @Override
                            public void onClick(View clickView) {
                                Log.d(TAG, "desc onclick = " + clickView);
                            }

                            @Override
                            public void onClose() {
                                Log.d(TAG, "desc onClose ");
                            }
                        });

            } else {
                complianceView.setVisibility(View.GONE);
            }
        }else {
            Log.d(TAG,"MobListener=> bindCompliance but null exception");
        }
    }

    public static void unbindCompliance(Activity activity,
                                        INativeAdvanceData nativeAdvanceData) {
    }
}
