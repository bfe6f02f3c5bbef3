package com.heytap.mspsdk.interceptor;

public interface Interceptor2<REQUEST, RESPONSE> {
    RESPONSE intercept(Chain<REQUEST, RESPONSE> chain);
}
