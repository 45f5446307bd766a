package com.pelnenix.bearing.client.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * this class contains all the flow of downloading pdf asset file
 * if file is downloaded already, onAssetReady is called right away
 * or onAssetReady is called once async download completes
 * use {@link #open(Context)} to handle open
 * make sure to call open from main thread as it involves UI interaction
 */
public abstract class PdfOpenManager {
    private static final String TAG = PdfOpenManager.class.getSimpleName();
    private final String url;
    private final String relativePath;
    private ThemedProgressDialogFragment progressDialogFragment;
    private final boolean DEBUG = false;
    private final AtomicBoolean canceled = new AtomicBoolean();

    public PdfOpenManager(@NonNull Asset asset) {
        this.url = asset.getAssetUrl();
        this.relativePath = asset.getAssetPath();
    }

    public PdfOpenManager(@NonNull String fileUrl) {
        this.url = fileUrl;
        ListLoadable loadable = new ListLoadable(fileUrl);
        relativePath = loadable.getAssetPath();
    }

    /**
     * @return true if the asset is already downloaded and cached,
     * false if there is no asset path or the asset is handled asynchronously
     * downloads file if not available and calls onAssetReady or onAssetNotPDF after download
     */
    protected boolean downloadAsset(@NonNull final Context context) {
        if (TextUtils.isEmpty(relativePath)) {//cannot download without an asset
            CCLogger.error(TAG, "downloadAsset", "cannot download event without asset path.");
            return false;
        }

        //path to download or load asset
        final String assetDownloadPath = String.format("%s/%s", FileManager.getEventAssetAbsolutePath(), relativePath);
        File assetFile = new File(assetDownloadPath);
        if (assetFile.exists() && assetFile.length() > 0) {//asset already downloaded
            return true;
        }

        if (context instanceof FragmentActivity) {
            progressDialogFragment = new ThemedProgressDialogFragment();
            progressDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    canceled.set(true);
                }
            });

            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            progressDialogFragment.setTitle(context.getString(R.string.dialog_downloading));
            progressDialogFragment.show(fragmentManager, "progress_indicator");
        }
        if (relativePath.endsWith(".pdf")) {
            Map<String, String> headers = new java.util.HashMap<>();
            headers.put("Accept", "application/pdf");
            CompassHttpClient.getInstance().getFileAsync(url, headers, new HttpClientResultCallback<byte[]>() {
                @Override
                public void didStartRequest() {
                    //required to please interface
                }

                @Override
                public void didFinishRequest(int statusCode, HttpHeaders headers, byte[] fileData) {
                    if (isContentTypePDF(headers)) {
                        FilesystemUtil.saveDataToFile(fileData, assetDownloadPath);
                        if (!canceled.get()) {
                            onAssetReady(assetDownloadPath);
                        }
                    } else {
                        if (!canceled.get()) {
                            onAssetNotPDF();
                        }
                    }
                    if (progressDialogFragment != null) {
                        progressDialogFragment.dismissAllowingStateLoss();
                    }
                }

                @Override
                public void didFinishWithError(HubError hubError) {
                    final String userFacingError = context.getString(R.string.file_download_failure);
                    Toast toast = Toast.makeText(context, userFacingError, Toast.LENGTH_LONG);
                    toast.show();

                    CCLogger.error(TAG, "downloadAsset", String.format("HttpClientResultCallback.didFinishWithError: Error occurred in downloading url = %s, Error message = %s", url, hubError.getHubErrorMessage()),
                            new Exception(hubError.toString()));
                    if (progressDialogFragment != null) {
                        progressDialogFragment.dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            if (!canceled.get()) {
                onAssetNotPDF();
            }
            if (progressDialogFragment != null) {
                progressDialogFragment.dismissAllowingStateLoss();
            }
        }
        return false;
    }

    private boolean isContentTypePDF(HttpHeaders headers) {
        boolean isPDF = false;
        List<String> contentTypes = headers.get("Content-Type");
        if (contentTypes != null) {
            String contentType = contentTypes.get(0);
            if (contentType != null && (contentType.toLowerCase(Locale.ROOT).contains("application/pdf")
                    || contentType.toLowerCase(Locale.ROOT).contains("application/octet-stream"))) {
                isPDF = true;
            }
        }
        return isPDF;
    }

    /**
     * this handles flow of open request of a file
     *
     * @param context context using which this file is opened
     */
    public void open(final Context context) {
        if (downloadAsset(context)) {
            String filePath = String.format("%s/%s", FileManager.getEventAssetAbsolutePath(), relativePath);
            if (!canceled.get()) {
                onAssetReady(filePath);
            }
        }
    }

    /**
     * this callback is fired when asset is ready.
     * calling {@link #open(Context)} is needed till the flow when file is marked ready
     *
     * @param filePath path where asset is stored already or been stored
     */
    public abstract void onAssetReady(@NonNull String filePath);

    /**
     * this callback is fired when the asset turns out not to be a PDF.
     * calling {@link #open(Context)} is needed till the flow when the asset is found not to be a PDF
     */
    public abstract void onAssetNotPDF();

}
