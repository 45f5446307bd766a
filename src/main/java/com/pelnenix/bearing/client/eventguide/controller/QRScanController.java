package com.pelnenix.bearing.client.eventguide.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.client.eventguide.dialog.PostScanDialogFragment;
import com.pelnenix.util.CCLogger;

/**
 * Scans a QR code ({@code nx://qrScan}) with the device's barcode scanner app
 * (the ZXing scan intent), then offers what can be done with the result in a
 * {@link PostScanDialogFragment}: add a MECARD as a contact, follow a link, or
 * cancel (which scans again). The screen finishes with the dialog.
 */
public class QRScanController extends AppCompatActivity {

    private static final String TAG = QRScanController.class.getSimpleName();
    private static final int REQUEST_SCAN = 4711;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent scan = new Intent("com.google.zxing.client.android.SCAN");
            scan.putExtra("SCAN_MODE", "QR_CODE_MODE");
            try {
                startActivityForResult(scan, REQUEST_SCAN);
            } catch (ActivityNotFoundException e) {
                CCLogger.warn(TAG, "onCreate", "No barcode scanner app installed");
                Toast.makeText(this, "No QR code scanner app installed", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        String scanResult = (resultCode == RESULT_OK && data != null) ? data.getStringExtra("SCAN_RESULT") : null;
        if (scanResult == null) {
            finish();
            return;
        }

        String[] items = scanResult.startsWith("MECARD")
                ? new String[]{"Add as Contact", "Cancel"}
                : new String[]{"Follow Link", "Cancel"};
        Bundle args = new Bundle();
        args.putString("scanResult", scanResult);
        args.putStringArray("dialogItems", items);
        PostScanDialogFragment dialog = new PostScanDialogFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "post_scan_dialog");
    }
}
