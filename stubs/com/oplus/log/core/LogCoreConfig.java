/* Stand-in for the maker's native log core (outside code, not served): its settings. */
package com.oplus.log.core;

public class LogCoreConfig {
    public final String path;
    public final String namePrefix;
    public final String processName;
    public final int maxDays;
    /** Lines held before they are written; it may change while the log runs. */
    public volatile int cacheSize;
    public final int maxFileSize;
    public final byte[] encryptKey;
    public final byte[] encryptIv;

    LogCoreConfig(Builder builder) {
        path = builder.path;
        namePrefix = builder.namePrefix;
        processName = builder.processName;
        maxDays = builder.maxDays;
        cacheSize = builder.cacheSize;
        maxFileSize = builder.maxFileSize;
        encryptKey = builder.encryptKey;
        encryptIv = builder.encryptIv;
    }

    public static class Builder {
        public String path;
        public String namePrefix;
        public String processName;
        /** Lines held before they are written. */
        public int cacheSize = 1;
        /** Megabytes a file may reach before the next one starts. */
        public int maxFileSize = 1;
        public byte[] encryptKey;
        public byte[] encryptIv;
        private int maxDays = 7;

        public Builder setMaxDays(int maxDays) {
            this.maxDays = maxDays;
            return this;
        }

        public LogCoreConfig build() {
            return new LogCoreConfig(this);
        }
    }
}
