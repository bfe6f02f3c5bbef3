/* Stand-in for the maker's native log core (outside code, not served): it writes the log file for
 * real, one file a day and a new one past the size limit, and drops files older than maxDays. It
 * writes plain text: the key and IV it is given are kept, not used. */
package com.oplus.log.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogWorker {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private final LogCoreConfig config;
    private final File dir;
    private final StringBuilder pending = new StringBuilder();
    private int pendingLines;
    private Callback callback;

    /** Told of each file that lines were written to. */
    public interface Callback {
        void onWrite(File file);
    }

    public LogWorker(LogCoreConfig config) {
        this.config = config;
        dir = new File(config.path);
        dir.mkdirs();
        File[] old = dir.listFiles((d, name) -> name.startsWith(config.namePrefix));
        long oldest = System.currentTimeMillis() - config.maxDays * DAY_MS;
        for (File file : old == null ? new File[0] : old) {
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized void write(String line) {
        pending.append(line).append('\n');
        if (++pendingLines >= Math.max(1, config.cacheSize)) {
            flush();
        }
    }

    public synchronized void flush() {
        if (pendingLines == 0) {
            return;
        }
        File file = currentFile();
        try (Writer out = new FileWriter(file, true)) {
            out.write(pending.toString());
        } catch (IOException e) {
            return;
        }
        pending.setLength(0);
        pendingLines = 0;
        if (callback != null) {
            callback.onWrite(file);
        }
    }

    private File currentFile() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        long limit = Math.max(1, config.maxFileSize) * 1024L * 1024L;
        for (int part = 0; ; part++) {
            File file = new File(dir, config.namePrefix + "_" + day + (part == 0 ? "" : "_" + part) + ".log");
            if (!file.exists() || file.length() < limit) {
                return file;
            }
        }
    }

    public File getDirectory() {
        return dir;
    }
}
