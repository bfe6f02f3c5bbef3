/*
 * Contract for a log destination: it is given a core configuration and a printer callback,
 * started, and then fed tagged records with a type and a color.
 */
package app.log3;

public interface LogSink {
    void setNativeWriter(com.oplus.log.core.LogCoreConfig nativeWriter);

    void setPrinter(com.oplus.log.core.LogWorker.Callback printer);

    void start();

    void writeRecord(String message, String tag, byte type, int color);
}
