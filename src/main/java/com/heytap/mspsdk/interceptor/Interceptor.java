/*
 * Each step reads chain.request() and either answers the call itself or calls proceed.
 */
package com.heytap.mspsdk.interceptor;

public interface Interceptor<REQUEST, RESPONSE> {
    RESPONSE intercept(Chain<REQUEST, RESPONSE> chain);
}
