package app.logenv;

/**
 * The process name, once looked up.
 */
public class ProcessInfoCache {
    public static String processName;
}
