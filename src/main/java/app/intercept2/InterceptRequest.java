/*
 * Carries the inputs an Interceptor inspects: context, action, extras, target, parcelable data and
 * flags. Callers either use the six-argument constructor or fill the nested builder with chained
 * setters and call build, which passes the builder's fields straight through. Builder fields that
 * are never set stay null, and flags stays 0. Fields are public and not final, so they can be
 * changed after construction.
 */
package app.intercept2;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class InterceptRequest {
    public Context context;

    public String target;
    public Parcelable data;
    public int flags;

    public String action;

    public Bundle extras;

    /**
     * Argument order differs from field declaration order: action and extras come before target.
     */
    public InterceptRequest(Context context, String action, Bundle extras, String target, Parcelable data, int flags) {
        this.context = context;
        this.action = action;
        this.extras = extras;
        this.target = target;
        this.data = data;
        this.flags = flags;
    }

    public static class InterceptRequestBuilder {
        public Context context;

        public int flags;

        public String action;

        public Bundle extras;
        public String target;
        public Parcelable data;

        /**
         * Each setter returns this so calls can be chained.
         */
        public InterceptRequestBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public InterceptRequestBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public InterceptRequestBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public InterceptRequestBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public InterceptRequestBuilder setTarget(String target) {
            this.target = target;
            return this;
        }

        public InterceptRequestBuilder setData(Parcelable data) {
            this.data = data;
            return this;
        }

        // 构建 InterceptRequest 实例
        public InterceptRequest build() {
            // Each call makes a new request from the builder's current fields, so one builder can
            // produce several requests.
            return new InterceptRequest(context, action, extras, target, data, flags);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getTarget() {
        return target;
    }

    public Parcelable getData() {
        return data;
    }

    public int getFlags() {
        return flags;
    }
}
