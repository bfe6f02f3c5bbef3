/*
 * Holds the settings one logging instance is built from: file limits, directory name, prefix,
 * namespace, process name and tag, plus optional providers and a formatter. Values are public
 * fields with matching getters and setters. LogManager.Builder fills them, and LogManager.init
 * copies name, prefix, day limit, process name, cache size and file size into the core
 * configuration.
 */
package app.log3;

import app.recorder.LogFormatter;

public class LogConfig {

    /**
     * Units are not fixed here; LogManager.init hands these values unchanged to the core
     * configuration, so their meaning is decided there.
     */
    public int cacheSize;
    public int maxFileSize;
    public int maxFileDays;
    /**
     * An empty prefix makes LogManager.Builder.build return null, so a prefix must be set,
     * normally through setLogName.
     */
    public String prefix;
    /**
     * Used as the log directory; LogManager.Builder.build replaces it with the fully resolved path
     * before init reads it.
     */
    public String name;
    public String processName;
    public String namespace;
    public String tag;

    /**
     * Null unless set, because the constructor supplies no default, unlike infoProvider.
     */
    public PathProvider pathProvider;

    public InfoProvider infoProvider;

    /**
     * Also null by default; it is only stored and returned here.
     */
    public LogFormatter formatter;

    public LogConfig() {
        cacheSize = 1;
        maxFileSize = 1;
        maxFileDays = 7;
        prefix = "";
        name = "";
        namespace = "";
        processName = "";
        tag = "";
        // The default provider returns empty strings for every value, so getInfoProvider returns
        // null only if setInfoProvider was given null.
        infoProvider = new InfoProvider() {
            @Override
            public String getDeviceId() {
                return "";
            }

            @Override
            public String getUserId() {
                return "";
            }

            @Override
            public String getAppVersion() {
                return "";
            }
        };
    }

    /**
     * 获取缓冲池大小
     */
    public int getCacheSize() {
        return this.cacheSize;
    }

    public InfoProvider getInfoProvider() {
        return this.infoProvider;
    }

    /**
     * 日志文件保存的天数
     * 获取日志文件保存的天数
     */
    public int getMaxFileDays() {
        return this.maxFileDays;
    }

    /**
     * 获取日志拆切大小
     */
    public int getMaxFileSize() {
        return this.maxFileSize;
    }

    /**
     * 日志文件保存目录
     * 获取日志文件保存目录
     */
    public String getName() {
        return this.name;
    }

    /**
     * 获取命名空间
     */
    public String getNamespace() {
        return this.namespace;
    }

    /**
     * 获取Log保存路径提供者
     */
    public PathProvider getPathProvider() {
        return this.pathProvider;
    }

    /**
     * 获取自定义进程名称
     */
    public String getProcessName() {
        return this.processName;
    }

    /**
     * 获取TAG
     */
    public String getTag() {
        return this.tag;
    }

    /**
     * 获取日志前缀
     */
    public String getPrefix() {
        return this.prefix;
    }

    /**
     * 获取日志框架logger自定义Formatter
     * <br>可以通过实现{@link LogFormatter}定制
     */
    public LogFormatter getFormatter() {
        return this.formatter;
    }

    /**
     * 设置缓冲池大小
     */
    public void setCacheSize(int size) {
        this.cacheSize = size;
    }

    /**
     * 日志框架实例Log文件前缀
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 设置Logger自定义Formatter
     */
    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * 设置需要的用户信息等
     */
    public void setInfoProvider(InfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    /**
     * 日志文件保存的天数
     */
    public void setMaxFileDays(int maxFileDays) {
        this.maxFileDays = maxFileDays;
    }

    /**
     * 设置日志拆切大小
     */
    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * 日志文件保存目录
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置命名空间
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * 设置Log保存路径提供者
     */
    public void setPathProvider(PathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }

    /**
     * 设置自定义进程名称
     */
    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /**
     * 设置标志
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Supplies device, user and app-version strings on request.
     */
    public interface InfoProvider {
        String getDeviceId();

        String getUserId();

        String getAppVersion();
    }

    /**
     * Supplies a save path on request; this class only stores it.
     */
    public interface PathProvider {
        String getPath();
    }

}
