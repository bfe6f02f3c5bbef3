/* Stand-in for the maker's cloud-config SDK (its server is not reached here): the config modules come from the app's cloud_config.json asset. */
package com.heytap.nearx.cloudconfig.g;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Where config values are read: a.a() is the background scheduler. */
public class g {
    final Executor executor;

    g(Executor executor) {
        this.executor = executor;
    }

    public static final class a {
        private static final g IO = new g(Executors.newSingleThreadExecutor());

        public static g a() {
            return IO;
        }
    }
}
