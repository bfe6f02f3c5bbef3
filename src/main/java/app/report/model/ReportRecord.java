/*
 * Mutable holder for one report with public fields: payload, level, tag, thread name and optional
 * extras. Each record is stamped with its creation time in milliseconds. The constructor leaves
 * uploaded and sender null.
 */
package app.report.model;

import java.util.HashMap;

import app.report.sink.RecordSink;

/**
 * 数据模型
 */
public final class ReportRecord {
    /**
     * Log info.
     */
    public Object data;

    /**
     * 日志等级
     */
    public byte level;

    /**
     * time
     */
    public long timestamp;

    /**
     * thread name
     */
    public String threadName;

    /**
     * 日志tag
     */
    public String tag;

    /**
     * 附加的键值信息
     */
    public HashMap<String, String> extras;

    public Boolean uploaded = null;

    public RecordSink sender;


    public ReportRecord(String tag, Object data, byte level, String threadName, HashMap<String, String> extras) {
        this.data = data;
        this.tag = tag;
        this.level = level;
        // The time is taken when the record is built, not when it is submitted or sent.
        this.timestamp = System.currentTimeMillis();
        this.threadName = threadName;
        this.extras = extras;
        this.sender = null;
    }

}
