/*
 * Compile-time build constants; as static final primitives and strings, their values are inlined
 * into any class that reads them when that class is compiled.
 */
package app.config;

/**
 * SDK 构建配置常量。
 */
public final class SdkConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.heytap.baselib.utils";
    /**
     * Holds the same value as LIBRARY_PACKAGE.
     */
    @Deprecated
    public static final String LEGACY_PACKAGE = "com.heytap.baselib.utils";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String FLAVOR = "";
}
