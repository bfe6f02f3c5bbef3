/*
 * request gives the current request; proceed passes a request onward and returns the response.
 */
package com.heytap.mspsdk.interceptor;

public interface Chain<REQUEST, RESPONSE> {
    REQUEST request();

    RESPONSE proceed(REQUEST request);
}
