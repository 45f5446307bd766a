package com.pelnenix.bearing.client.eventguide.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.startup.AppVersionCheckerResponse;

/**
 * Shows the app version check's alert over the app (extra {@code keyJsonResponse}).
 * A notice can be dismissed, and is shown once; an unsupported version can only be
 * updated. "Update" opens the response's download page. Without
 * {@code keyTransparentBackground} the screen behind the alert is covered.
 */
public class AppVersionCheckerDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AppVersionCheckerResponse response = getIntent().getParcelableExtra("keyJsonResponse");
        if (response == null) {
            finish();
            return;
        }
        if (!getIntent().getBooleanExtra("keyTransparentBackground", false)) {
            getWindow().setBackgroundDrawableResource(android.R.color.white);
        }

        final boolean unsupported = response.getStatus() == AppVersionCheckerResponse.Status.UNSUPPORTED;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(response.getTitle())
                .setMessage(response.getMessage())
                .setCancelable(!unsupported)
                .setOnCancelListener(dialog -> finish())
                .setPositiveButton(R.string.app_version_checker_update, (dialog, which) -> {
                    if (!TextUtils.isEmpty(response.getDownloadUrl())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getDownloadUrl())));
                    }
                    finish();
                });
        if (!unsupported) {
            PreferencesHelper.setHasShownAppVersionCheckerNoticeDialog(true);
            builder.setNegativeButton(R.string.universal_dismiss, (dialog, which) -> finish());
        }
        builder.show();
    }
}
