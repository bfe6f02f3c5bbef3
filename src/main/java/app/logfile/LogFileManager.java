package app.logfile;

import com.oplus.log.core.LogCoreConfig;
import com.oplus.log.core.LogWorker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.log3.LogSink;
import app.upload.LogSender;

/**
 * Writes lines to the log file through the log core.
 */
public class LogFileManager implements LogSink, LogSender {
    private LogCoreConfig config;
    private LogWorker worker;
    private LogWorker.Callback printer;

    public LogFileManager(LogCoreConfig config) {
        setNativeWriter(config);
    }

    @Override
    public synchronized void setNativeWriter(LogCoreConfig nativeWriter) {
        config = nativeWriter;
        worker = null;
    }

    @Override
    public synchronized void setPrinter(LogWorker.Callback printer) {
        this.printer = printer;
        if (worker != null) {
            worker.setCallback(printer);
        }
    }

    @Override
    public synchronized void start() {
        if (worker == null) {
            worker = new LogWorker(config);
            worker.setCallback(printer);
        }
    }

    @Override
    public void writeRecord(String message, String tag, byte type, int color) {
        start();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        worker.write(time + " " + type + " " + tag + ": " + message);
    }

    @Override
    public void send(String tag, String msg, byte level, int priority) {
        writeRecord(msg, tag, level, priority);
    }

    /** Writes out held lines; returns the folder of the log files. */
    public File flush() {
        start();
        worker.flush();
        return worker.getDirectory();
    }
}
