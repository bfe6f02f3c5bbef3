/*
 * call may throw BridgeException, which BridgeInterceptor wraps in MspProxyException.
 */
package com.heytap.mspsdk.proxy;

import com.opos.process.bridge.provider.BridgeException;

/**
 * Carries a call over to the service app and brings its result back.
 */
public interface BridgeClient {
    Object call(InvokeRequest request) throws BridgeException;
}
