package app.report.sink;

import app.log4.ReportListener;

/**
 * Where a record is sent.
 */
public interface RecordSink extends ReportListener {
}
