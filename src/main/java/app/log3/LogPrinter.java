package app.log3;

/**
 * Level-based logging contract: the five log methods take a newLine flag and the three print
 * methods do not. LogManager.getPrinter returns its LogWriter through this type.
 */
public interface LogPrinter {
    void logVerbose(String tag, String message, boolean newLine);

    void logDebug(String tag, String message, boolean newLine);

    void logInfo(String tag, String message, boolean newLine);

    void logWarn(String tag, String message, boolean newLine);

    void logError(String tag, String message, boolean newLine);

    void printDebug(String tag, String message);

    void printInfo(String tag, String message);

    void printError(String tag, String message);
}
