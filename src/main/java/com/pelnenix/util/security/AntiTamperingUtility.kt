package com.pelnenix.util.security

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import com.pelnenix.bearing.R
import com.scottyab.rootbeer.RootBeer

/**
 * The object keeps no state, so every check below is recomputed on each call and nothing is cached
 * between calls.
 */
object AntiTamperingUtility {

    //region "Package Name Validation" methods

    /**
     * Verify that the running application has the expected application package.
     *
     * @param packageName Package name to be verified.
     * @return True if the package name starts with "com.pelnenix.appEtm9gEc744". False otherwise.
     */
    fun verifyPackageNameValid(packageName: String): Boolean =
            packageName.startsWith("com.pelnenix.appEtm9gEc744")

    //endregion

    //region "Device Checking" methods

    /**
     * Verify that the app is running on a real device and not a virtual machine/emulator.
     *
     * @return True if the app is running on a real device. False otherwise.
     */
    fun verifyRunningOnRealDevice(): Boolean =
            !(Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER
                    .contains("Genymotion") || Build.BRAND.startsWith("generic") || Build.DEVICE
                    .startsWith("generic") || "google_sdk" == Build.PRODUCT)

    /**
     * Verify that the device is not rooted.
     *
     * @param context Context this function was called in.
     * @return True if the device is not rooted. False otherwise.
     */
    fun verifyDeviceNotRooted(context: Context): Boolean {
        // A fresh RootBeer is built on each call, so root probes rerun every time this is invoked.
        val rootBeer = RootBeer(context)
        // The checks short-circuit: probing stops at the first positive, and any single positive
        // makes the device count as rooted.
        return !(rootBeer.detectRootManagementApps()
                || rootBeer.detectPotentiallyDangerousApps()
                || rootBeer.checkForBinary("busybox")
                || rootBeer.checkForRWPaths() || rootBeer.detectTestKeys()
                || rootBeer.checkSuExists() || rootBeer.checkForRootNative() || rootBeer.checkForMagiskBinary())
    }

    /**
     * Verify that the device is da-safe.
     *
     * @param context Context this function was called in.
     * @return True if the running device is a real device and is not rooted. False otherwise.
     */
    fun verifyRunningOnSafeDevice(context: Context): Boolean =
            verifyRunningOnRealDevice() && verifyDeviceNotRooted(context)

    //endregion

    //region "Application Info Checking" methods

    /**
     * Verify that the app's debuggable flag is off.
     *
     * @return True if the debuggable flag is off. False otherwise.
     */
    fun verifyDebuggableFlagOff(applicationInfo: ApplicationInfo): Boolean =
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0

    //endregion

    //region "Miscellaneous Private" methods

    /**
     * Perform checks to determine if the application was tampered with or not.
     *
     * @param context Context this function was called in.
     * @return True if the running application was tampered with. False otherwise.
     */
    private fun wasApplicationTamperedWith(context: Application): Boolean {
        // Validate that the app is running on a safe device and is the expected/valid application
        // Also ensure that the debuggable application flag is off
        return !(verifyPackageNameValid(context.packageName) && verifyRunningOnSafeDevice(context)
                && verifyDebuggableFlagOff(context.applicationInfo))
    }

    /**
     * Show a user alert saying the application has been tampered with. The device is not da-safe!
     */
    private fun triggerTamperingAlert(activity: Activity) {
        // Because cancelling is disabled, back presses and outside taps cannot dismiss the dialog;
        // only OK closes it. Its handler does nothing, so the app keeps running after the alert.
        AlertDialog.Builder(activity)
                .setTitle(R.string.security_anti_tampering_alert_title)
                .setMessage(R.string.security_anti_tampering_alert_message)
                .setCancelable(false)
                .setNegativeButton(R.string.universal_ok) { _, _ -> }
                .setOnCancelListener { _ -> }
                .create().show()
    }

    //endregion

    //region "Miscellaneous Public" methods

    /**
     * Initialize anti-tampering detection, which performs necessary detection checks immediately.
     * If a tampering situation is detected, the user will be alerted.
     */
    @JvmStatic
    fun startDetection(activity : Activity?) {
        // A null activity skips every check silently, with no alert and no result.
        if (activity != null){
            // All checks run synchronously on the calling thread. A repeated call repeats them and
            // can stack a second alert on top of the first.
            if (wasApplicationTamperedWith(activity.application)) {
                triggerTamperingAlert(activity)
            }
        }
    }

    //endregion

}
