/*
 * Runs a list of interceptors in turn. proceed gives the interceptor at index a new chain pointing
 * at index + 1, and that interceptor either calls proceed on it to pass control on or returns to
 * stop. The request given to proceed becomes the next chain's request.
 */
package com.heytap.mspsdk.interceptor;

import com.heytap.mspsdk.log.MspLog;

import java.util.List;

/**
 * 拦截器链
 */
public class InterceptorChain<REQUEST, RESPONSE> implements Chain<REQUEST, RESPONSE> {
    public List<Interceptor<REQUEST, RESPONSE>> interceptors;
    public int index;
    public final REQUEST request;

    public InterceptorChain(List<Interceptor<REQUEST, RESPONSE>> interceptors, int index, REQUEST request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public REQUEST request() {
        return this.request;
    }

    @Override
    public RESPONSE proceed(REQUEST request) {
        // Going past the last interceptor throws, so the final interceptor must return without
        // proceeding.
        if (index < 0 || index >= interceptors.size()) {
            throw new IndexOutOfBoundsException("interceptors out bounds");
        }
        long start = System.currentTimeMillis();
        Interceptor<REQUEST, RESPONSE> interceptor = interceptors.get(index);
        InterceptorChain<REQUEST, RESPONSE> chain =
                new InterceptorChain<>(interceptors, index + 1, request);
        RESPONSE response = interceptor.intercept(chain);
        // The logged time includes every later interceptor, since they run inside intercept; with
        // A then B, A's figure covers B too.
        long end = System.currentTimeMillis();
        MspLog.iIgnore(
                "StandardListChain",
                interceptor.getClass().getSimpleName() + ", " + (end - start) + "ms");
        return response;
    }
}
