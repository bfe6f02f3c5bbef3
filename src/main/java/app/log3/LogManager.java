/*
 * Creates and owns one logging pipeline on Android. The Builder resolves a log directory per app
 * id or per process. init then builds the core configuration, file manager, writer, recorder and
 * report dispatcher, and registers lifecycle, crash, connectivity and upload-scheduling hooks that
 * all share that dispatcher. writeLog, uploadFile, setLogLevel and the other calls forward to
 * these parts, and they quietly do nothing once release has cleared them.
 */
package app.log3;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.log4.ReportDispatcher;
import app.log4.ReportListener;

import app.report.model.LifecycleTracker;
import app.report.monitor.CrashHandler;
import app.report.monitor.ForegroundListener;
import app.report.monitor.NetworkReceiver;
import app.report.monitor.UploadScheduler;

import app.recorder.LogFormatter;
import app.recorder.LogRecorder;
import app.logfile.LogFileManager;
import app.logenv.LogEnvironment;
import app.logenv.ProcessInfoCache;

public final class LogManager {

    /**
     * Shared by the whole process; unregisterReceivers reads it to decide whether swallowed
     * exceptions print a stack trace.
     */
    public static boolean debugEnabled = false;
    public static boolean traceEnabled = false;
    public LogWriter writer;
    public com.oplus.log.core.LogCoreConfig logCore;
    public LifecycleTracker lifecycleTracker;
    /**
     * This holds a CrashHandler. registerReceivers installs it only while the field is null, and
     * release never clears it, so each instance installs it at most once.
     */
    public CrashHandler networkMonitor;
    public NetworkReceiver connectivityReceiver;
    public LogRecorder recorder;
    public ReportListener settings;
    public LogFileManager fileManager;
    public Context context;

    public static void setDebugEnabled(boolean flag) {
        debugEnabled = flag;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public LogManager() {
    }

    /**
     * A null config is replaced by defaults. Order matters here: fileManager must exist before the
     * writer and recorder take it, and settings must exist before registerReceivers passes it to
     * every hook.
     */
    public final void init(Context context, LogConfig logConfig) {
        if (logConfig == null) {
            logConfig = new LogConfig();
        }
        // Ensure that only the application context is used.
        if (context != null) {
            this.context = context.getApplicationContext();
            // Runs only when a context is given; with a null context, this.context stays null and
            // registerReceivers skips lifecycle registration.
            LogEnvironment.init(this.context);
        }

        com.oplus.log.core.LogCoreConfig.Builder configBuilder = new com.oplus.log.core.LogCoreConfig.Builder();
        configBuilder.path = logConfig.getName();
        configBuilder.namePrefix = logConfig.getPrefix();
        configBuilder = configBuilder.setMaxDays(logConfig.getMaxFileDays());
        configBuilder.processName = logConfig.getProcessName();
        configBuilder.cacheSize = logConfig.getCacheSize();
        configBuilder.maxFileSize = logConfig.getMaxFileSize();
        configBuilder.encryptKey = "0123456789012345".getBytes();
        configBuilder.encryptIv = "0123456789012345".getBytes();
        logCore = configBuilder.build();

        fileManager = new LogFileManager(logCore);

        writer = new LogWriter(fileManager);

        recorder = new LogRecorder(logConfig);
        recorder.setFileManager(fileManager);
        settings = new ReportDispatcher(fileManager);

        writer.printDebug("NearX-HLog", "sdk version : 4.0.6");
        registerReceivers();
    }

    /**
     * Wraps the arguments in one RecordEntry for the recorder; before init or after release the
     * entry is dropped without error.
     */
    public final void writeLog(String tag, String content, long timestamp, long priority, boolean showTimestamp, String color) {
        if (recorder != null) {
            LogRecorder.RecordEntry entry = new LogRecorder.RecordEntry(tag, timestamp, priority, showTimestamp, content, color);
            recorder.record(entry, 0);
        }
    }

    public final void setUploadListener(LogRecorder.UploadListener listener) {
        if (recorder != null) {
            recorder.setUploadListener(listener);
        }
    }

    public final void uploadFile(String uploadType, String uploadParam, LogRecorder.UploadCallback uploadCallback) {
        if (recorder != null) {
            recorder.upload(uploadType, uploadParam, uploadCallback);
        }
    }

    /**
     * Passing true starts the file manager; passing false only clears its printer callback by
     * handing it null.
     */
    public final void setUploadEnabled(boolean flag) {
        if (fileManager != null) {
            if (flag) {
                fileManager.start();
            } else {
                fileManager.setPrinter(null);
            }
        }
    }

    /**
     * The recorder, writer and dispatcher are dropped first, so later forwarded calls become
     * no-ops. Hooks are then unregistered while the context is still held, and fileManager is
     * cleared last.
     */
    public final void release() {
        recorder = null;
        writer = null;
        settings = null;
        unregisterReceivers();
        fileManager = null;
    }

    public final void setLogLevel(int level) {
        if (writer != null) {
            writer.setLevel(level);
        }
    }

    /**
     * Writes the limit straight into the already built core configuration; nothing here rebuilds
     * fileManager from it.
     */
    public final void setCacheLimit(int limit) {
        if (logCore != null) {
            logCore.cacheSize = limit;
        }
    }

    /**
     * Never returns null: without a writer, each call returns a fresh LogWriter that has no file
     * manager.
     */
    public final LogPrinter getPrinter() {
        return writer != null ? writer : new LogWriter(null);
    }

    /**
     * The lifecycle tracker is registered only when a context exists, and it gets a fresh list
     * holding one ForegroundListener bound to the dispatcher. The crash handler, connectivity
     * receiver and upload scheduler are created whether or not there is a context, and all receive
     * the same dispatcher and context.
     */
    public final void registerReceivers() {
        LifecycleTracker tracker = new LifecycleTracker();
        lifecycleTracker = tracker;
        Context appContext = context;
        ReportListener listener = settings;
        if (appContext != null) {
            ((Application) appContext.getApplicationContext()).registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
            tracker.listeners = new ArrayList<>();
            tracker.listeners.add(new ForegroundListener(listener));
        }

        if (networkMonitor == null) {
            networkMonitor = new CrashHandler(settings);
            networkMonitor.install(context);
        }

        connectivityReceiver = new NetworkReceiver(settings);
        connectivityReceiver.register(context);

        new UploadScheduler(settings).schedule(context);
    }

    /**
     * Any unregistration failure, including the one a null context causes, is caught and printed
     * only in debug mode. The references are cleared either way, so a second call finds nothing to
     * undo.
     */
    public final void unregisterReceivers() {
        if (connectivityReceiver != null) {
            Context appContext = context;
            try {
                appContext.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                if (isDebugEnabled()) {
                    e.printStackTrace();
                }
            }
            connectivityReceiver = null;
        }

        if (lifecycleTracker != null) {
            Context appContext = context;
            if (appContext != null) {
                ((Application) appContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleTracker.lifecycleCallbacks);
            }
            lifecycleTracker = null;
        }

        context = null;
    }

    public static class Builder {
        public LogConfig config;

        public Builder() {
            config = new LogConfig();
        }

        /**
         * One name feeds both the prefix and the namespace; a later setNamespace call replaces
         * only the namespace.
         */
        public Builder setLogName(String tag) {
            config.setPrefix(tag);
            config.setNamespace(tag);
            return this;
        }

        public Builder setDirectory(String name) {
            config.setName(name);
            return this;
        }

        public Builder setNamespace(String namespace) {
            config.setNamespace(namespace);
            return this;
        }

        public Builder setTag(String tag) {
            config.setTag(tag);
            return this;
        }

        public Builder setAppId(String appId) {
            // Writes a static field, so the app id affects every later buildLogDirectory call in
            // the process, not just this builder.
            LogEnvironment.appId = appId;
            return this;
        }

        public Builder setPathProvider(LogConfig.PathProvider pathProvider) {
            config.setPathProvider(pathProvider);
            return this;
        }

        public Builder setInfoProvider(LogConfig.InfoProvider infoProvider) {
            config.setInfoProvider(infoProvider);
            return this;
        }

        public Builder setFormatter(LogFormatter formatter) {
            config.setFormatter(formatter);
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            config.setCacheSize(cacheSize);
            return this;
        }

        public Builder setMaxFileSize(int maxFileSize) {
            config.setMaxFileSize(maxFileSize);
            return this;
        }

        public Builder setMaxFileDays(int maxFileDays) {
            config.setMaxFileDays(maxFileDays);
            return this;
        }

        /**
         * Returns null instead of throwing when the prefix is empty, the context is null or the
         * files directory is unavailable. The base directory is the configured name, or the app
         * files directory if the name is empty. buildLogDirectory extends it, and the result is
         * written back into the config before init reads it.
         */
        public LogManager build(Context context) {
            if (TextUtils.isEmpty(config.getPrefix()) || context == null || context.getFilesDir() == null) {
                return null;
            }

            String logDir;
            String dirName;

            dirName = config.getName();
            if (dirName == null || dirName.isEmpty()) {
                logDir = buildLogDirectory(context, context.getFilesDir().getAbsolutePath());
            } else {
                logDir = buildLogDirectory(context, dirName);
            }
            config.setName(logDir);

            LogManager logManager = new LogManager();
            logManager.init(context, config);
            return logManager;
        }

        /**
         * Appends the app id or, if that is empty, the current process name. For example, base
         * "/files" with app id "demo" gives "/files/demo/". With no app id and process "p:bg" it
         * gives "/files/p:bg/", and if neither is found the base is returned unchanged.
         */
        public final String buildLogDirectory(Context context, String dirPaths) {
            // 获取AppId
            String appId = LogEnvironment.appId;
            String path = appId;
            if (appId.isEmpty()) {
                // The process name is cached in ProcessInfoCache. A null result is stored as well,
                // but TextUtils.isEmpty treats it as missing, so the next call searches again.
                if (TextUtils.isEmpty(ProcessInfoCache.processName)) {
                    String processName = null;
                    // Matches this process's pid against the running app processes; a null or
                    // empty list leaves the name null.
                    int pid = android.os.Process.myPid();
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
                    if (runningApps != null && !runningApps.isEmpty()) {
                        for (ActivityManager.RunningAppProcessInfo appProcess : runningApps) {
                            if (appProcess.pid == pid) {
                                processName = appProcess.processName;
                                break;
                            }
                        }
                    }
                    ProcessInfoCache.processName = processName;
                }
                path = ProcessInfoCache.processName;
            }

            if (TextUtils.isEmpty(path)) return dirPaths;
            return dirPaths + "/" + path + "/";
        }
    }
}
