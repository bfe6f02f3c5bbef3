/*
 * Writes log messages to the Android system log, mapping levels 1 to 5 onto verbose, debug, info,
 * warn and error. A message is output only if its level is at least the configured level, that
 * level is not -1, usePrintLevel is true and LogManager reports debug or trace enabled.
 */
package app.log4;

import android.util.Log;

import app.log3.LogManager;

/**
 * Android Log to output
 */

public class AndroidLogger extends BaseLogger {
    @Override
    public void write(String tag, String content, boolean usePrintLevel, byte level) {
        if (level < getLevel() || getLevel() == -1){
            return;
        }
        if (usePrintLevel && (LogManager.isDebugEnabled()|| LogManager.isTraceEnabled())){
            switch (level){
                case 1:
                    Log.v(tag, content);
                    break;
                case 2:
                    Log.d(tag, content);
                    break;
                case 3:
                    Log.i(tag, content);
                    break;
                case 4:
                    Log.w(tag, content);
                    break;
                case 5:
                    Log.e(tag, content);
                    break;
                // Levels outside 1 to 5 produce no output.
                default:
                    break;
            }
        }
    }

}
