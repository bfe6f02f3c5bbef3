/*
 * Each call passes one line with its tag, text, level byte and priority.
 */
package app.upload;

/**
 * Takes formatted lines for the log file.
 */
public interface LogSender {
    void send(String tag, String msg, byte level, int priority);
}
