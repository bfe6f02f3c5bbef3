/*
 * Core SDK contract: initialize with a Context, enable logging, and report the SDK version name
 * and code.
 */
package app.sdk;

import android.content.Context;

public interface SdkCore {

    void init(Context context);

    void enableLog();

    String getSDKVerName();

    int getSDKVerCode();
}
