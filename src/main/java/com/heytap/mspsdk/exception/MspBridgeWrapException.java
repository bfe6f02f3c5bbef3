/*
 * Keeps the bridge's BridgeException as the cause and its numeric code as a public final field.
 */
package com.heytap.mspsdk.exception;

import com.opos.process.bridge.provider.BridgeException;

/**
 * A failure the service bridge reported, with its code.
 */
public class MspBridgeWrapException extends MspSdkException {
    public final int code;

    public MspBridgeWrapException(String message, BridgeException cause, int code) {
        super(message, cause);
        this.code = code;
    }
}
