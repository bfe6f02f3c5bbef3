/*
 * Stamps parcelableAnswer and never proceeds, so no interceptor after it runs. Every call gets the
 * same Parcelable instance given at construction, which may be null.
 */
package com.heytap.mspsdk.proxy;

import android.os.Parcelable;

import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

/**
 * Last when there is no object to call: the answer is the parsed object given to the proxy.
 */
public class ParcelableInterceptor implements Interceptor<InvokeRequest, Object> {
    private final Parcelable parcelable;

    public ParcelableInterceptor(Parcelable parcelable) {
        this.parcelable = parcelable;
    }

    @Override
    public Object intercept(Chain<InvokeRequest, Object> chain) {
        chain.request().recordTime("parcelableAnswer");
        return parcelable;
    }
}
