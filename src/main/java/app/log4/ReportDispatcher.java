/*
 * Forwards report records to a LogSender as one text line with priority 104. formatMessage builds
 * the line as the thread name and "|" when present, then the formatExtras list, then the data.
 * submit and submitNow behave alike here, and both skip records when sender is null or the data is
 * not a String.
 */
package app.log4;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.report.model.ReportRecord;

import app.upload.LogSender;

/**
 * 上传数据
 */

public final class ReportDispatcher implements ReportListener {
    public final LogSender sender;

    public ReportDispatcher(LogSender sender){
        this.sender = sender;
    }
    @Override
    public final void submit(ReportRecord data){
        if (sender != null && data.data instanceof String) {
            sender.send(data.tag,formatMessage(data),data.level,getPriority());
        }
    }
    @Override
    public final void submitNow(ReportRecord data) {
        if (sender != null && data.data instanceof String) {
            sender.send(data.tag,formatMessage(data),data.level,getPriority());
        }
    }

    /**
     * Builds "k1:v1, k2:v2|" from extras, skipping entries whose key or value is null or empty. An
     * empty map still yields "|", while null extras yield "".
     */
    public static String formatExtras(ReportRecord data){
        StringBuilder sb = new StringBuilder();
        if (data.extras != null){
            Set<Map.Entry<String, String>> entrySet = data.extras.entrySet();
            Iterator iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                String key = null;
                String value = null;
                // If reading an entry throws, key or value stays null, so the check below skips
                // that entry.
                try {
                    key = entry.getKey();
                    value = entry.getValue();
                } catch (Throwable t) {

                }
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                // RAMSize and InternalFreeSpace are treated as byte counts; "2147483648" becomes
                // "2048MB".
                if ("RAMSize".equals(key)) {
                    value = toMegabytes(value) + "MB";
                }
                if ("InternalFreeSpace".equals(key)) {
                    value = toMegabytes(value) + "MB";
                }
                if (sb.length() > 0){
                    sb.append(", ");
                }
                sb.append(key).append(":").append(value);
            }
            sb.append("|");
        }
        return sb.toString();
    }
    public static String toMegabytes(String str){
        try {
            // Float division keeps up to two decimals, so "1572864" gives 1.5 and formats as
            // "1.5".
            return new DecimalFormat("##.##").format(Long.parseLong(str)/1024f/1024f);
        } catch (Throwable t) {

        }
        // Input that is not a number or overflows a long formats as "0".
        return new DecimalFormat("##.##").format(0L/1024f/1024f);

    }
    public static String formatMessage(ReportRecord data){
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(data.threadName)){
            sb.append(data.threadName).append("|");
        }
        sb.append(formatExtras(data)).append(data.data);
        return sb.toString();
    }

    public final int getPriority(){
        return 104;
    }
}
