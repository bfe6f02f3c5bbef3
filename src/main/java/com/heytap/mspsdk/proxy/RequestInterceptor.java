/*
 * A request with no method makes it throw MspProxyException with no cause, so the steps after it
 * can rely on the method being set. Otherwise it stamps requestChecked and passes the request on.
 */
package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

/**
 * First on every call: a call needs a method.
 */
public class RequestInterceptor implements Interceptor<InvokeRequest, Object> {
    @Override
    public Object intercept(Chain<InvokeRequest, Object> chain) {
        InvokeRequest request = chain.request();
        if (request.method == null) {
            throw new MspProxyException("no method to call", null);
        }
        request.recordTime("requestChecked");
        return chain.proceed(request);
    }
}
