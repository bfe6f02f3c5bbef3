/*
 * Reports uncaught exceptions. install saves the current default handler and then registers this
 * one. After that, each uncaught throwable becomes a level-5 "crash_info" record that holds the
 * full stack trace and the thread name. The record goes out through submitNow, and the throwable
 * is then passed on to the saved handler.
 */
package app.report.monitor;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.report.model.ReportRecord;

import app.log4.ReportListener;

/**
 * 未捕获异常
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler{
    public Thread.UncaughtExceptionHandler defaultHandler;
    public ReportListener listener = null;


    public CrashHandler(ReportListener listener){
        this.listener = listener;
    }

    /*
      初始化
     */
    public final void install(Context context){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex){
        // With no listener, the exception is not passed to the saved handler either, because this
        // return comes before that call.
        if (listener == null){
            return;
        }

        //用来获取堆栈信息
        StringWriter sw = new StringWriter();
        // 采用流B将输出流A修饰
        final PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        // Closing flushes the PrintWriter, so sw holds the whole trace before it is read.
        pw.close();
        final String errorMessage = sw.toString();
        ReportRecord data = new ReportRecord("crash_info", errorMessage, (byte) 5, thread.getName(), null);
        // The record is submitted before delegating because the saved handler usually ends the
        // process.
        listener.submitNow(data);

        //hand to the exception handler at the end.
        if (null != defaultHandler) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
