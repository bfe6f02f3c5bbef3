/*
 * Holds one proxied call's target, method, arguments and app info, plus a Bundle that carries
 * shared call data. The constructor takes the given bundle or, when it is null, the target
 * client's data Bundle. It then attaches a new common bundle holding the SDK version, calling
 * package, kit name and an empty timing bundle. recordTime stamps named milestones into that
 * timing bundle, which getTimeRecorderBundle finds by walking both nesting levels.
 */
package com.heytap.mspsdk.proxy;

import android.os.BaseBundle;
import android.os.Bundle;

import com.heytap.mspsdk.core.MspCoreInfo;
import com.heytap.mspsdk.core.SdkRuntime;
import com.heytap.mspsdk.event.EventRecord;
import com.heytap.mspsdk.log.MspLog;
import com.opos.process.bridge.client.BaseActivityClient;
import com.opos.process.bridge.client.BaseProviderClient;
import com.opos.process.bridge.client.BaseServiceClient;

import java.lang.reflect.Method;

/**
 * 调用请求
 */
public class InvokeRequest {
    public final Object target; // 调用目标对象
    public final Method method; // 被调用的方法
    public final Object[] args; // 方法传入的参数列表
    public final MspCoreInfo mspCoreInfo; // SDK应用信息
    public final EventRecord eventRecord; // 时间记录器对象
    public Bundle bundle;

    public InvokeRequest(
            Object target,
            Method method,
            Object[] args,
            MspCoreInfo mspCoreInfo,
            Bundle bundle,
            EventRecord eventRecord) {
        this.target = target;
        this.method = method;
        this.args = args;
        this.mspCoreInfo = mspCoreInfo;
        this.eventRecord = eventRecord;
        // Runs after target is set, because getClientBundle reads target when no bundle is passed.
        this.bundle = initBundle(bundle);
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public Bundle initBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = getClientBundle();
        }

        // Any common bundle already inside a reused client bundle is replaced, so earlier timings
        // are lost. The kit name is read from the outer bundle and is null when absent.
        bundle.putBundle("msp_sdk_common_bundle", buildCommonBundle(bundle.getString("msp_sdk_kit_name")));
        return bundle;
    }

    /**
     * Stores the current time under the milestone name, e.g. invokeStart, and a repeated name
     * overwrites the earlier value. A missing timing bundle and any error are caught and logged.
     */
    public void recordTime(String milestone) {
        try {
            BaseBundle recordBundle = getTimeRecorderBundle();
            if (recordBundle != null) {
                recordBundle.putLong(milestone, System.currentTimeMillis());
            } else {
                MspLog.e("InvokeRequest", "timeRecorderBundle is null");
            }
        } catch (Throwable throwable) {
            MspLog.e(throwable);
        }
    }

    // 从客户端对象取得数据Bundle，目标不是客户端对象时返回新的Bundle
    public Bundle getClientBundle() {
        if (this.target instanceof BaseProviderClient) {
            return ((BaseProviderClient) this.target).getData();
        } else if (this.target instanceof BaseServiceClient) {
            return ((BaseServiceClient) this.target).getData();
        } else {
            return this.target instanceof BaseActivityClient ? ((BaseActivityClient) this.target).getData() : new Bundle();
        }
    }

    /**
     * Returns null when the bundle, its common bundle or the timing bundle is missing, and logs
     * the last two cases.
     */
    public final Bundle getTimeRecorderBundle() {
        if (this.bundle == null) {
            return null;
        } else {
            Bundle commBundle = this.bundle.getBundle("msp_sdk_common_bundle");
            if (commBundle == null) {
                MspLog.e("InvokeRequest", "commBundle is null");
                return null;
            } else {
                Bundle timeRecorderBundle = commBundle.getBundle("msp_sdk_ipc_time_recorder_bundle");
                if (timeRecorderBundle == null) {
                    MspLog.e("InvokeRequest", "timeRecorderBundle is null");
                }

                return timeRecorderBundle;
            }
        }
    }

    // 构建包含SDK版本、调用方包名、kit名和计时Bundle的公共Bundle
    public final Bundle buildCommonBundle(String kitName) {
        Bundle commBundle = new Bundle();
        commBundle.putInt("msp_sdk_version_code", 2000107);
        commBundle.putString("msp_sdk_verison_name", "2.0.1.7");
        commBundle.putString("msp_sdk_calling_pkg", SdkRuntime.getInstance().getContext().getPackageName());
        commBundle.putString("msp_sdk_kit_name", kitName);
        commBundle.putBundle("msp_sdk_ipc_time_recorder_bundle", new Bundle());
        return commBundle;
    }
}
