/* Stand-in for the process-bridge client of the maker's service app (a device service, not rebuilt here). */
package com.opos.process.bridge.client;

import android.os.Bundle;

public class BaseServiceClient {
    private final Bundle data = new Bundle();

    public Bundle getData() {
        return data;
    }
}
