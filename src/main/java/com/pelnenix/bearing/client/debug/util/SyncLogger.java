package com.pelnenix.bearing.client.debug.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ThreadSafeToast;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logger to log sync information.
 * <p>
 * This logger logs events: sync start, sync end, response for sync url, error. It notifies as well.
 *
 * One instance per event.
 */
public class SyncLogger {
    private static final String TAG = SyncLogger.class.getSimpleName();
    /**
     * Maximum number of sync logs.
     */
    private static final int MAX_SYNC_LOGS = 5;

    private static final Map<String, SyncLogger> loggers = new HashMap<String, SyncLogger>();

    private String eventOid;

    private long startTime;

    private JSONObject content;

    /**
     * Sync file.
     */
    private File syncFile;
    /**
     * Sync logs directory.
     */
    private File syncDir;
    /**
     * Formatter for dates.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * Content (string representation) of the last log file.
     */
    private String lastContent;

    private SyncLogger(String eventOid) {
        this.eventOid = eventOid;
        formatter.setTimeZone(TimeZone.getDefault());
        initDir();
    }

    public static SyncLogger getSyncLogger() {
        OpenedEvent openedEvent = new OpenedEvent();
        String eventOid = openedEvent.getOid();
        if (TextUtils.isEmpty(eventOid)) {
            return null;
        }

        SyncLogger logger = loggers.get(eventOid);
        if (logger == null) {
            logger = new SyncLogger(eventOid);
            loggers.put(eventOid, logger);
        }

        return logger;
    }
    /**
     * Logs and shows notification that sync started at specified time.
     *
     * @param startTime timestamp of sync start.
     * @return true if start time was logged successfully, false otherwise.
     */
    public boolean logStartTime(long startTime) {
        this.startTime = startTime;

        showNotification("Sync started at " + formatter.format(new Date(this.startTime)));

        syncFile = initFile(startTime);
        if (syncFile == null) {
            return false;
        }

        content = new JSONObject();
        try {
            content.put("start", startTime);
        } catch (JSONException e) {
            CCLogger.error(TAG, "logStartTime", "Failed to log start time = " + startTime, e);
            return false;
        }

        return true;
    }

    /**
     * Logs a response from server for specified url.
     *
     * @param url sync url.
     * @param response a response from server for specified url.
     * @return true if response was logged successfully, false otherwise.
     */
    public boolean logResponse(String url, JSONArray response) {
        boolean shouldLog = syncFile != null && content != null && PreferencesHelper.isSyncLoggingEnabled(eventOid);
        if (shouldLog) {
            try {
                content.put(url, response);
            } catch (JSONException e) {
                CCLogger.error(TAG, "logResponse", "Failed to log url = " + url + ", response = " + response, e);
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Logs and shows notification that sync ended at specified time.
     *
     * @param endTime timestamp of sync end.
     * @return true if end time was logged successfully, false otherwise.
     */
    public boolean logEndTime(long endTime) {
        long duration = endTime - startTime;

        showNotification("Sync ended at " + formatter.format(new Date(endTime)) + ", duration = " + duration + " ms");

        boolean shouldLog = syncFile != null && content != null;
        if (shouldLog) {
            try {
                content.put("end", endTime);
                content.put("duration", duration);
                writeLog();
            } catch (JSONException e) {
                CCLogger.error(TAG, "logEndTime", "Failed to log end time = " + endTime, e);
                return false;
            } catch (IOException e) {
                CCLogger.error(TAG, "logEndTime", "Failed to write log.", e);
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Logs an error message.
     *
     * @param tag tag for CCLogger.
     * @param method method that wants to log error for CCLogger.
     * @param message message for CCLogger.
     * @param e any exception to include in logs.
     */
    public static void logError(String tag, String method, String message, Exception... e) {
        if (e.length == 1) {
            CCLogger.error(tag, method, message, e[0]);
        } else {
            CCLogger.error(tag, method, message);
        }

        SyncLogger logger = getSyncLogger();
        if (logger != null) {
            logger.logError(message, e);
        }
    }

    /**
     * Logs an error message.
     *
     * @param message error message.
     * @param e optional exception to include in logs.
     */
    void logError(String message, Exception... e) {
        if (syncFile == null || content == null || !PreferencesHelper.isSyncErrorLoggingEnabled(eventOid)) {
            return;
        }

        if (e.length == 1) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e[0].printStackTrace(pw);
            message += "\n" + sw.toString();
        }

        try {
            String errorTimeStamp = formatter.format(new Date());
            content.put("error " + errorTimeStamp + " " + System.nanoTime(), message);
        } catch (JSONException e1) {
            CCLogger.error(TAG, "logError", "Failed to log error message = " + message);
        }
    }

    /**
     * Returns current sync logs (sync.log*) in sync logs folder.
     *
     * @return sync logs in sync logs folder.
     */
    public File[] getLogs() {
        if (syncDir == null) {
            return null;
        }

        File[] files = syncDir.listFiles();
        Arrays.sort(files, logFileComparator);

        return files;
    }

    /**
     * Returns current sync logs.
     *
     * @return current sync logs.
     * @throws Exception if I/O error occurs while reading sync logs.
     */
    public String getContent() throws Exception {
        File[] logFiles = getLogs();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; logFiles != null && i < logFiles.length; i++) {
            if (i > 0) {
                builder.append("\n");
            }
            File logFile = logFiles[i];
            builder.append("Sync log: ").append(logFile.getName()).append("\n\n");

            BufferedReader br = new BufferedReader(new FileReader(logFile));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line).append("\n");
            }
            br.close();

            builder.append(format(stringBuffer.toString()));

            if (i < logFiles.length - 1) {
                builder.append("======");
            }
        }
        lastContent = builder.toString();

        return lastContent;
    }

    /**
     * Returns last requested content of sync logs.
     *
     * @return last requested content of sync logs.
     */
    public String getLastContent() {
        return lastContent;
    }
    /**
     * Compares two files by creation time embedded in the file name, newest first.
     */
    private Comparator<File> logFileComparator = new Comparator<File>() {

        @Override
        public int compare(File file, File file2) {
            long time1 = extractTime(file.getName());
            long time2 = extractTime(file2.getName());

            return Long.compare(time2, time1);
        }

        private long extractTime(String fileName) {
            String timeStr = fileName.substring(fileName.lastIndexOf(".") + 1);
            try {
                return Long.parseLong(timeStr);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    };

    /**
     * Formats log saved in JSON format.
     *
     * @param log log to format.
     * @return formatted log.
     */
    private String format(String log) {
        try {
            StringBuilder builder = new StringBuilder();
            JSONObject json = new JSONObject(log);

            builder.append("Started at: ").append(getFormattedDate(json.getLong("start"))).append("\n");
            builder.append("Ended at: ").append(getFormattedDate(json.getLong("end"))).append("\n");
            builder.append("Duration: ").append(json.getLong("duration")).append(" ms").append("\n\n");
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (!"start".equals(key) && !"end".equals(key) && !"duration".equals(key)) {
                    builder.append(key).append("\n-->\n");
                    String value = json.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        value = value.replace("\\/", "/");
                    }
                    builder.append(value).append("\n\n");
                }
            }

            return builder.toString();
        } catch (JSONException e) {
            return log;
        }
    }

    /**
     * Initializes directory for sync logs that will contain filtered logs for current event.
     */
    private void initDir() {
        String syncDirPath = ApplicationDelegate.getContext().getDir("sync_logs", Context.MODE_PRIVATE).getAbsolutePath();

        // filter by event
        syncDirPath += File.separator + eventOid;

        File dir = new File(syncDirPath);
        if (dir.exists() && dir.isDirectory() || dir.mkdir()) {
            syncDir = dir;
        }
    }

    /**
     * Initializes sync file.
     *
     * @param startTime start time of sync, penned in file name.
     * @return initialized sync file.
     */
    private File initFile(long startTime) {
        if (!PreferencesHelper.isSyncLoggingEnabled(eventOid) && !PreferencesHelper.isSyncErrorLoggingEnabled(eventOid)) {
            return null;
        }

        File curFile = null;
        if (syncDir == null) {
            return curFile;
        }

        curFile = new File(syncDir, String.format(Locale.getDefault(), "sync.log.%d", startTime));
        try {
            if (!curFile.createNewFile()) {
                return null;
            }
            deleteOldest();
        } catch (IOException e) {
            CCLogger.error(TAG, "initFile", "Failed to init sync file = " + curFile.getName(), e);
            curFile = null;
        }

        return curFile;
    }

    /**
     * Deletes oldest sync logs.
     *
     * We always keep only latest {@link #MAX_SYNC_LOGS} sync logs. Older files will be deleted.
     */
    private void deleteOldest() {
        File[] files = syncDir.listFiles();
        if (files.length < MAX_SYNC_LOGS) {
            return;
        }

        Arrays.sort(files, logFileComparator);
        for (int i = files.length; i > MAX_SYNC_LOGS; i--) {
            File fileToDelete = files[i - 1];
            fileToDelete.delete();
        }
    }

    /**
     * Shows specified message in notification.
     *
     * @param message message to show in notification.
     */
    private void showNotification(String message) {
        if (!PreferencesHelper.areSyncNotificationsEnabled(eventOid)) {
            return;
        }

        ThreadSafeToast toast = new ThreadSafeToast(message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Writes data on disk.
     *
     * @throws IOException if I/O error occurs while writing data.
     */
    void writeLog() throws IOException {
        FileWriter fileWriter = new FileWriter(syncFile);
        fileWriter.write(!(content instanceof JSONObject) ?
                         content.toString() : JSONObjectInstrumentation.toString(content));
        fileWriter.close();
    }

    /**
     * Returns formatted date for specified timestamp in system timezone.
     *
     * @param date date in milliseconds since Jan. 1, 1970, midnight GMT.
     * @return formatted date.
     */
    private String getFormattedDate(long date) {
        return formatter.format(new Date(date)) + " " + TimeZone.getDefault().getDisplayName();
    }
}
