/*
 * Logs an uncaught exception to a timestamped file, then forwards it. init must run before any
 * crash: it stores the folder and the app's version name, and installs the one shared instance as
 * the default handler. It keeps the handler it replaces in previous. uncaughtException writes a
 * header, the thread name and the stack trace, then passes the same thread and throwable to
 * previous when there is one.
 */
package com.prilaren.library.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a crash-*.log file in the given folder, then hands it on to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;
    private String dir;
    private String versionName = "";

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, String dir) {
        this.dir = dir;
        versionName = ToolUtil.getLocalVersionName(context);
        // The check keeps a second init from storing this instance as its own previous handler,
        // which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The name has one-second resolution, and FileWriter opened without append replaces any
        // file of the same name.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        File folder = new File(dir);
        // The result of mkdirs is ignored. If the folder cannot be made, the FileWriter throws,
        // and the catch below prints that error without stopping the hand-off.
        folder.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, "crash-" + time + ".log")))) {
            out.println("version: " + versionName + ", device: " + Build.MODEL + ", android " + Build.VERSION.RELEASE);
            out.println("thread: " + thread.getName());
            throwable.printStackTrace(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not writing the log succeeded.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
