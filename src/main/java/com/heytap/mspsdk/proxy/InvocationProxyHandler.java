/*
 * Handles each call on a dynamic proxy by building an InvokeRequest for the target and sending it
 * through a newly built interceptor chain, whose result becomes the proxy call's return value.
 * Which interceptors the chain holds depends on the app package, the platform and the target. Any
 * failure is logged and rethrown as an SDK exception type.
 */
package com.heytap.mspsdk.proxy;

import android.os.Bundle;
import android.os.Parcelable;

import com.heytap.mspsdk.core.MspCoreInfo;
import com.heytap.mspsdk.core.SdkRuntime;
import com.heytap.mspsdk.event.EventRecord;
import com.heytap.mspsdk.event.EventTracker;
import com.heytap.mspsdk.exception.MspBridgeWrapException;
import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.exception.MspSdkException;
import com.heytap.mspsdk.exception.MspUnHandledException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;
import com.heytap.mspsdk.interceptor.InterceptorChain;
import com.heytap.mspsdk.log.MspLog;
import com.opos.process.bridge.provider.BridgeException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * 动态代理调用处理类，此类的处理把代理方法和代理对象分割开来
 */
public class InvocationProxyHandler implements InvocationHandler {

    public final BridgeClient bridge;
    public final Object target; // 被代理的目标对象
    public final EventTracker eventTracker; // 耗时记录器
    public final Parcelable parcelable; // 序列化对象，即实现Parcelable接口的解析对象
    public final Bundle bundle; // Bundle对象，需要传入方法

    public InvocationProxyHandler(
            BridgeClient bridge,
            Object target,
            Parcelable parcelable,
            Bundle bundle,
            EventTracker eventTracker) {
        this.bridge = bridge;
        this.target = target;
        this.eventTracker = eventTracker;
        this.parcelable = parcelable;
        this.bundle = bundle;
    }

    /**
     * @param proxy  代理实例
     * @param method 被调用的方法
     * @param args   调用时传入的参数
     * @return 返回的结果，可以在内部进行封装并返给外部
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            EventRecord eventRecord;

            // Without a tracker a no-op record is used, so the start and timing calls below need
            // no null checks.
            if (this.eventTracker != null) {
                eventRecord = this.eventTracker.createRecord();
            } else {
                eventRecord = new EventTracker.NoopEventTracker();
            }

            eventRecord.start();
            SdkRuntime sdkRuntime = SdkRuntime.getInstance();
            MspCoreInfo mspCoreInfo = MspCoreInfo.fromContext(sdkRuntime.getContext());
            InvokeRequest invokeRequest = new InvokeRequest(this.target, method, args, mspCoreInfo, bundle, eventRecord);
            invokeRequest.recordTime("invokeStart");
            List<Interceptor<InvokeRequest, Object>> interceptors = new LinkedList<>();
            interceptors.add(new RequestInterceptor());
            // Outside the htms package the chain is [Request, Parcelable]. In htms on a supported
            // platform with an object target it is [Request, ClientCall, Bridge, Method]. In htms
            // on an unsupported platform with a Class target it is [Request, Parcelable]. The last
            // interceptor is always Method or Parcelable, so the chain ends there.
            if (mspCoreInfo.isHtmsPackage() && MspCoreInfo.isSupportedPlatform()) {
                interceptors.add(new ClientCallInterceptor());
                interceptors.add(new BridgeInterceptor(this.bridge));
            }

            if (mspCoreInfo.isHtmsPackage() && !(this.target instanceof Class)) {
                interceptors.add(new MethodInterceptor());
            } else {
                interceptors.add(new ParcelableInterceptor(this.parcelable));
            }

            Chain<InvokeRequest, Object> chain = new InterceptorChain<>(interceptors, 0, invokeRequest);
            invokeRequest.recordTime("chainProceedStart");
            Object result = chain.proceed(invokeRequest);
            // Reached only on success, so a failed call leaves chainProceedEnd unset.
            invokeRequest.recordTime("chainProceedEnd");
            return result;
        } catch (Throwable throwable) {
            MspLog.e(throwable);
            // A proxy exception with a cause is unwrapped. A bridge cause becomes
            // MspBridgeWrapException keeping its message and code, an SDK cause is thrown as it
            // is, and anything else is wrapped as unhandled.
            if (throwable instanceof MspProxyException) {
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    if (cause instanceof BridgeException) {
                        BridgeException bridgeException = (BridgeException) cause;
                        throw new MspBridgeWrapException(bridgeException.getMessage(), bridgeException, bridgeException.getCode());
                    } else if (cause instanceof MspSdkException) {
                        throw cause;
                    } else {
                        throw new MspUnHandledException(cause);
                    }
                }
            }

            // Reached for proxy exceptions without a cause and for all other throwables, including
            // ones raised while building the request. SDK exceptions pass through unchanged and
            // the rest are wrapped.
            if (throwable instanceof MspSdkException) {
                throw throwable;
            } else {
                throw new MspUnHandledException(throwable);
            }
        }
    }
}
