/*
 * Thrown by the proxy interceptors; its cause may be null.
 */
package com.heytap.mspsdk.exception;

public class MspProxyException extends MspSdkException {
    public MspProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
