/*
 * The unchecked base of the SDK's exceptions, so callers need no throws clause.
 */
package com.heytap.mspsdk.exception;

public class MspSdkException extends RuntimeException {
    public MspSdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
