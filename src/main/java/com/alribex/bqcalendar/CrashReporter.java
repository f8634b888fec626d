/*
 * Serves as a process-wide uncaught-exception handler held as one eagerly created instance. On an
 * uncaught exception it turns the full stack trace into a string, passes it with the application
 * context to a reporting call, then kills its own process.
 */
package com.alribex.bqcalendar;

import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static CrashReporter instance = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    // Reports the stack trace, then kills the process.
    public void uncaughtException(Thread thread, Throwable ex) {
        com.umeng.a.b.a(SrlApplication.getInstance(), stackTraceToString(ex));
        Process.killProcess(Process.myPid());
    }

    private String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }
}
