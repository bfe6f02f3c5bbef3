/*
 * Invokes the request's method by reflection on its target with its args, which ends the chain. An
 * exception thrown inside the method comes out as MspProxyException, with the method's own
 * exception, unwrapped from InvocationTargetException, as the cause. An access failure is wrapped
 * as it is.
 */
package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

import java.lang.reflect.InvocationTargetException;

/**
 * Last: calls the method on the target object itself.
 */
public class MethodInterceptor implements Interceptor<InvokeRequest, Object> {
    @Override
    public Object intercept(Chain<InvokeRequest, Object> chain) {
        InvokeRequest request = chain.request();
        try {
            return request.method.invoke(request.target, request.args);
        } catch (InvocationTargetException e) {
            throw new MspProxyException("call failed", e.getCause());
        } catch (IllegalAccessException e) {
            throw new MspProxyException("call not allowed", e);
        }
    }
}
