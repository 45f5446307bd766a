package com.pelnenix.util;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a report of the crash when the app dies of an uncaught exception, so that it can be sent
 * from the diagnostic tools the next time the app runs.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashReporter.class.getSimpleName();
    static final String REPORT_FILE_NAME = "crash_report.txt";

    private static CrashReporter instance;

    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashReporter() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * @return the crash reporter, handling uncaught exceptions from its first use on
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    private File getReportFile() {
        return new File(ApplicationDelegate.getContext().getFilesDir(), REPORT_FILE_NAME);
    }

    /**
     * @return true if a crash report is waiting to be sent
     */
    public boolean crashReportExists() {
        return getReportFile().exists();
    }

    /**
     * Removes the crash report waiting to be sent.
     *
     * @return the report's text
     */
    public String removeCrashReport() {
        File report = getReportFile();
        byte[] text = new byte[(int) report.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(report))) {
            in.readFully(text);
        } catch (IOException e) {
            CCLogger.error(TAG, "removeCrashReport", "could not read the crash report", e);
        }
        report.delete();
        return new String(text);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(getReportFile()))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException | RuntimeException e) {
            CCLogger.error(TAG, "uncaughtException", "could not write the crash report", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
