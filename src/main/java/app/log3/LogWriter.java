package app.log3;

import app.log4.AndroidLogger;
import app.log4.BaseLogger;
import app.logfile.LogFileManager;

/**
 * The log file's printer: lines at or above the level go to the file, and to logcat as the
 * logcat printer decides.
 */
public class LogWriter extends BaseLogger {
    private final LogFileManager fileManager;
    private final AndroidLogger console = new AndroidLogger();

    public LogWriter(LogFileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public void write(String tag, String msg, boolean usePrintLvl, byte level) {
        if (fileManager != null && level >= getLevel()) {
            fileManager.writeRecord(msg, tag, level, 0);
        }
        console.setLevel(getPrintLevel());
        console.write(tag, msg, usePrintLvl, level);
    }
}
