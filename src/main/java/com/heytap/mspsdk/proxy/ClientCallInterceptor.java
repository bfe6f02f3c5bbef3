/*
 * Stamps the clientCall time on the request, then passes the same request on and returns whatever
 * comes back.
 */
package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

/**
 * Marks the moment the call leaves the client.
 */
public class ClientCallInterceptor implements Interceptor<InvokeRequest, Object> {
    @Override
    public Object intercept(Chain<InvokeRequest, Object> chain) {
        chain.request().recordTime("clientCall");
        return chain.proceed(chain.request());
    }
}
