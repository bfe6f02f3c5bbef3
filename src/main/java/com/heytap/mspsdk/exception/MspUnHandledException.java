/*
 * The message is the cause's toString, or the text null when there is no cause.
 */
package com.heytap.mspsdk.exception;

public class MspUnHandledException extends MspSdkException {
    public MspUnHandledException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
