/*
 * When a BridgeClient is present, it answers the call itself and goes no further down the chain. A
 * BridgeException becomes an unchecked MspProxyException that keeps it as the cause.
 */
package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;
import com.opos.process.bridge.provider.BridgeException;

/**
 * Hands the call to the bridge when there is one; without one the chain goes on.
 */
public class BridgeInterceptor implements Interceptor<InvokeRequest, Object> {
    private final BridgeClient bridge;

    public BridgeInterceptor(BridgeClient bridge) {
        this.bridge = bridge;
    }

    @Override
    public Object intercept(Chain<InvokeRequest, Object> chain) {
        // With a null bridge, this step does nothing: the unchanged request goes on down the
        // chain.
        if (bridge == null) {
            return chain.proceed(chain.request());
        }
        try {
            return bridge.call(chain.request());
        } catch (BridgeException e) {
            throw new MspProxyException("bridge call failed", e);
        }
    }
}
