/*
 * Downloads a remote URL into a local file with an HTTP GET, resuming from the current local file
 * length by requesting a byte range and appending to the file. downloadFile opens the connection
 * through getConnection and the file through getOutputStream, then copies 16 KB chunks until the
 * stream ends or the stop flag is set. Progress, errors and completion go to a weakly held
 * delegate. The AtomicBoolean stop flag can be passed in from outside, so another thread or caller
 * can cancel through stop() or by setting the shared flag.
 */
package com.pelnenix.net;

import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.exception.DownloadException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads a remote file to a local path, resuming from the existing local file length.
 */
public class LargeFileDownloader {
    private static final String TAG = LargeFileDownloader.class.getSimpleName();
    protected String _pathRemote = null;
    protected String _pathLocal = null;
    /**
     * Held weakly, so getDelegate returns null once the delegate is collected, and every notify
     * method checks for that before calling it.
     */
    protected WeakReference<ILongRunningProcessDelegate> _delegate = null;
    /**
     * Read before every chunk; when passed to the three-argument constructor it is shared with the
     * caller.
     */
    protected AtomicBoolean _stop;

    //Getters and Setters
    public void setDelegate(ILongRunningProcessDelegate delegate) {
        _delegate = new WeakReference<ILongRunningProcessDelegate>(delegate);
    }

    public ILongRunningProcessDelegate getDelegate() {
        return (_delegate == null) ? null : _delegate.get();
    }

    public String getPathLocal() {
        return _pathLocal;
    }

    public LargeFileDownloader(String pathRemote, String pathLocal) {
        // A fresh flag starts false, so this downloader runs until stop() is called on it.
        this(pathRemote, pathLocal, new AtomicBoolean());
    }

    public LargeFileDownloader(String pathRemote, String pathLocal, AtomicBoolean stop){
        initRemotePath(pathRemote);

        _pathLocal = pathLocal;
        _stop = stop;
    }

    private void initRemotePath(String pathRemote){
        if (StringUtility.startsWithIgnoreCase(pathRemote, "www.")){
            _pathRemote = "http://" + pathRemote;
        }else{
            _pathRemote = pathRemote;
        }
    }

    /**
     * download the file from _pathRemote to _pathLocal
     *
     * @return null if there was an error, or the local file path
     */
    public String downloadFile() {
        if (_pathLocal == null) return null;
        File file = new File(_pathLocal);
        FileOutputStream fos;
        // File.length() is 0 for a missing file, so a fresh download sends no Range header.
        long fileLength = file.length(); //this is the resume point if fileLength > 0
        int contentLength = 0;

        InputStream is = null;
        OutputStream outStream = null;
        int c;
        byte buffer[] = new byte[1024 * 16];
        URLConnection conn = null;
        try {
            conn = getConnection(_pathRemote, fileLength);
            // When resuming, a 200 reply instead of 206 means the body is the whole file, so the
            // partial file is deleted and the count reset; getOutputStream then creates a new file
            // instead of appending. E.g. 4000 local bytes, Range "bytes=4000-", reply 200: delete
            // and write from byte 0.
            if (fileLength > 0 && conn instanceof HttpURLConnection
                    && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
                //server sent the whole file instead of the requested range; start over
                if (!file.delete()) throw new IOException("could not restart download of " + file);
                fileLength = 0;
            }

            contentLength = conn.getContentLength();
            is = new BufferedInputStream(conn.getInputStream());
            try {
                fos = getOutputStream(file);
            } catch (IOException e) {
                CCLogger.error(TAG, "downloadFile", String.format(
                        "encountered error in writing file to disk. file = %s. remote url = %s, Error message = %s",
                        file, _pathRemote, e.getMessage()), e);
                updatedDelegateWithError(e);
                fos = null;
            }
            // A null stream from a missing directory returns without notifying the delegate; only
            // the IOException path above reports an error.
            if (fos == null) return null;

            outStream = new BufferedOutputStream(fos, buffer.length);

            // The flag is checked before each read, so a stop takes effect within one 16 KB chunk.
            while (!isStopped()) { //multithreading; interupt this download if true
                c = is.read(buffer);
                if (c == -1) break;// Download finished
                // Progress is reported before the chunk is written and uses the count before this
                // chunk, including any resume offset.
                updatedDelegateWithPercentComplete(fileLength, contentLength);
                try {
                    outStream.write(buffer, 0, c);
                }catch (Exception e){
                    CCLogger.error(TAG, "downloadFile", String.format(
                            "encountered error in writing file to disk. file = %s. remote url = %s, Error message = %s",
                            file, _pathRemote, e.getMessage()), e);
                    updatedDelegateWithError(e);
                    return null;
                }
                fileLength = fileLength + (long) c;
            }
            // The loop ends either at end of stream or on stop; a stop reports "download stopped"
            // and leaves the partial file on disk for a later resume.
            if (isStopped()) {
                CCLogger.warn(TAG, "downloadFile", "stop was called on download");
                if (getDelegate() != null) {
                    getDelegate().processDidError("download stopped", null);
                }
                return null;
            }

        } catch (IOException e) {
            CCLogger.error(TAG, "downloadFile", String.format("encountered error downloading file = %s. " +
                    "remote url = %s, Error message = %s", file, _pathRemote, e.getMessage()), e);
            updatedDelegateWithError(new DownloadException(e.getLocalizedMessage(), e));
            return null;
        }
        finally {
            // Runs on every return inside the try, including early ones, so buffered bytes are
            // flushed before a stopped or failed download returns.
            if (outStream != null){
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    //something is wrong with the file. ignore it for now.
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //nothing more to do with the input
                }
            }
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }

        updatedDelegateWithProcessComplete();
        // The path is returned only if the file holds bytes; an empty body on a fresh download
        // returns null even though processDidComplete has already been called.
        return ( (fileLength > 0) ? _pathLocal : null);
    }

    protected URLConnection getConnection(String remote, long resumeLocation) throws IOException {
        URL url = new URL(remote);
        HttpURLConnection conn = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
        // A timeout throws SocketTimeoutException, an IOException, which downloadFile reports as a
        // DownloadException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("User-Agent", WebServiceClientHelper.getInstance().userAgent());
        conn.setRequestProperty("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);

        String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
        if( udid != null ){
            conn.setRequestProperty("Udid", udid);
        }
        
        conn.setRequestMethod("GET");

        if (resumeLocation > 0){
            // An open-ended range asks for everything from that offset, e.g. 4000 gives
            // "bytes=4000-".
            conn.setRequestProperty("Range", "bytes=" + resumeLocation + "-");
        }
        conn.connect();

        return conn;
    }

    protected FileOutputStream getOutputStream(File file) throws IOException {
        if (file == null) return null;
        //make sure the directory path exists
        if (!FileManager.getInstance().ensureDirectoryExistsForFile(_pathLocal)){
            CCLogger.warn(this.getClass(), "getOutputStream", "failed to generate directory for " + _pathLocal);
            return null; //could not generate a directory
        }

        FileOutputStream fos = null;
        boolean fileAlreadyExists = file.exists();
        // A new file is created and opened from the start; an existing one is opened in append
        // mode so new bytes follow the partial data.
        if (!fileAlreadyExists){
            //need to do ensure to create the file here if we want to append!
            boolean createSucceeded = file.createNewFile();
            // Failure is only logged; the FileOutputStream constructor then throws
            // FileNotFoundException if the file still cannot be opened.
            if (!createSucceeded) CCLogger.error("LargeFileDownloader: create file failed");

            fos = new FileOutputStream(file);
        }else
            fos = new FileOutputStream(file, true);
        return fos;
    }

    protected void updatedDelegateWithPercentComplete(long bytesReceived, int totalBytes) {
        if (_delegate == null) return;
        // Truncated percentage, e.g. 5000 of 20000 bytes gives 25; an unknown content length of -1
        // makes the result negative.
        float pct = ((float) bytesReceived / (float) totalBytes) * 100;
        int pctInt = (int) pct;
        updatedDelegateWithPercentComplete(pctInt);
    }

    protected void updatedDelegateWithPercentComplete(int pctInt){
        if (getDelegate() == null) return;
        getDelegate().processDidUpdateToPercentComplete(pctInt);
    }

    protected void updatedDelegateWithProcessComplete(){
        if (getDelegate() == null) return;
        getDelegate().processDidComplete(this);
    }

    protected void updatedDelegateWithError(Exception e){
        if (getDelegate() == null) return;
        // Falls back to a fixed message when no exception is given.
        String msg = (e != null) ? e.getLocalizedMessage() : "Exception downloading file";
        getDelegate().processDidError(msg, e);
    }

    public boolean isStopped() {
        return _stop.get();
    }

    public void stop() {
        this._stop.set(true);
    }
}
