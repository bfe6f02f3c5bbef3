/*
 * Turns one log entry into a compact JSON object with keys m for the message, t for the tag, l for
 * the level, p for the process name from LogEnvironment, and pid. If a put fails, it returns
 * "format exception:" plus the exception text, and prints the stack trace only when debug is
 * enabled.
 */
package app.report.json;

import android.os.Process;

import app.log3.LogManager;

import app.logenv.LogEnvironment;
import app.recorder.LogFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志内容加工
 */

public final class JsonBuilder implements LogFormatter {
    public final String build(String tag, String log, byte level){
        JSONObject json = new JSONObject();
        try {
            json.put("m",log);
            json.put("t", tag);
            json.put("l",level);
            json.put("p", LogEnvironment.getProcessName(LogEnvironment.getContext()));
            json.put("pid", Process.myPid());
        } catch (JSONException e) {
            if (LogManager.isDebugEnabled()) {
                e.printStackTrace();
            }
            return "format exception:"+e.toString();
        }
        return json.toString();
    }
}
