package app.recorder;

/**
 * Turns a log entry into the text written to the file.
 */
public interface LogFormatter {
    String build(String tag, String log, byte level);
}
