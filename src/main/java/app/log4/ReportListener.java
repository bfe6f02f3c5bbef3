/*
 * Receives finished report records; CrashHandler calls submitNow, and NetworkReceiver calls
 * submit.
 */
package app.log4;

import app.report.model.ReportRecord;

public interface ReportListener {
    public void submit(ReportRecord data);

    public void submitNow(ReportRecord data);
}
