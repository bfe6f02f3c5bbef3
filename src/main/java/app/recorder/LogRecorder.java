package app.recorder;

import com.ht.adsdk.core.api.HTApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.log3.LogConfig;
import app.logfile.LogFileManager;

/**
 * Records entries into the log file and uploads the files to the report endpoint.
 */
public class LogRecorder {
    private final LogConfig config;
    private LogFileManager fileManager;
    private UploadListener uploadListener;

    public LogRecorder(LogConfig config) {
        this.config = config;
    }

    public void setFileManager(LogFileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void setUploadListener(UploadListener listener) {
        uploadListener = listener;
    }

    public void record(RecordEntry entry, int flags) {
        if (fileManager == null) {
            return;
        }
        LogFormatter formatter = config.getFormatter();
        String text = formatter != null ? formatter.build(entry.tag, entry.content, (byte) entry.priority) : entry.content;
        if (entry.showTimestamp) {
            text = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(entry.timestamp)) + " " + text;
        }
        fileManager.writeRecord(text, entry.tag, (byte) entry.priority, 0);
    }

    /** Sends every log file; the answer's code "0" is a success. */
    public void upload(String uploadType, String uploadParam, UploadCallback callback) {
        if (fileManager == null) {
            callback.onFailure("no log file");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray files = new JSONArray();
            File[] logs = fileManager.flush().listFiles();
            for (File log : logs == null ? new File[0] : logs) {
                files.put(new JSONObject().put("name", log.getName())
                        .put("content", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)));
            }
            body.put("type", uploadType).put("param", uploadParam).put("files", files);
        } catch (IOException | JSONException e) {
            callback.onFailure(e.toString());
            return;
        }
        HTApiClient.getInstance().post("/log/upload", body, code -> {
            boolean success = "0".equals(code);
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure("code " + code);
            }
            if (uploadListener != null) {
                uploadListener.onUploaded(uploadType, success);
            }
        });
    }

    public static class RecordEntry {
        public final String tag;
        public final long timestamp;
        public final long priority;
        public final boolean showTimestamp;
        public final String content;
        public final String color;

        public RecordEntry(String tag, long timestamp, long priority, boolean showTimestamp, String content, String color) {
            this.tag = tag;
            this.timestamp = timestamp;
            this.priority = priority;
            this.showTimestamp = showTimestamp;
            this.content = content;
            this.color = color;
        }
    }

    public interface UploadListener {
        void onUploaded(String uploadType, boolean success);
    }

    public interface UploadCallback {
        void onSuccess();

        void onFailure(String reason);
    }
}
