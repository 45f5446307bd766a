/*
 * Configures New Relic crash and error reporting and gates later reporting calls on a static
 * initialized flag. initTracker reads the cc_environment string resource, picks a per-environment
 * application token, and starts the agent. It must run before closeTracker, logSilentException and
 * openTracker, which do nothing until it has succeeded. The build version is read lazily from a
 * raw resource and cached in a static field; it feeds both the version toast and the build id sent
 * to New Relic. simulateCrash ignores the initialized flag.
 */
package com.pelnenix.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.newrelic.agent.android.NewRelic;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public abstract class ErrorTracker
{
    private static final String TAG = ErrorTracker.class.getSimpleName();
    /**
     * Set as a side effect of getErrorTrackerKey, so it is only meaningful after that call;
     * initTracker reads it right after.
     */
    private static boolean errorTrackerIsEnabled;
    private static boolean initialized;
    private static String buildVersion;

    private static String getErrorTrackerKey(String environmentName) {

        String errorTrackingKey = null;

        // An empty or null environment name skips the switch, leaving the key null and reporting
        // disabled.
        if(!TextUtils.isEmpty(environmentName)) {
            switch (Environment.fromString(environmentName)) {
                case QA:
                    errorTrackingKey = "YOUR_NEWRELIC_QA_TOKEN";
                    break;
                case HOTFIX:
                    errorTrackingKey = "YOUR_NEWRELIC_HOTFIX_TOKEN";
                    break;
                case PRODUCTION:
                    errorTrackingKey = "YOUR_NEWRELIC_PRODUCTION_TOKEN";
                    break;
                case STAGING:
                    errorTrackingKey = "YOUR_NEWRELIC_STAGING_TOKEN";
                    break;
                // Any environment not listed keeps the key null, which turns reporting off below.
                default:
                    break;
            }
        }

        // Enabled exactly when a non-empty key was chosen.
        errorTrackerIsEnabled = !TextUtils.isEmpty(errorTrackingKey);
        return errorTrackingKey;
    }

    private static String getBuildVersion(Context context){
        // A null result from the loader is not cached as a value, so a failed read is retried on
        // the next call.
        if(buildVersion == null){
            buildVersion = loadBuildVersionFromBundle(context);
        }
        return buildVersion;
    }

    public static Toast getBuildVersionToast(Context context){
        // The version is appended to the localized label; if no version could be loaded, string
        // concatenation inserts the text "null".
        return Toast.makeText(context, context.getString(R.string.build_version) + getBuildVersion(context),Toast.LENGTH_LONG);
    }

    public static void initTracker(Context context)
    {
        String environment = context.getString(R.string.cc_environment);

        String newRelicKey = getErrorTrackerKey(environment);

        // The token is only passed to the agent when a key was found; otherwise the warning branch
        // runs and initialized ends up false.
        if(errorTrackerIsEnabled) {
            try {
                NewRelic.withApplicationToken(newRelicKey)
                        .withCrashReportingEnabled(true)
                        .withApplicationBuild(generateAppBuildId(context))
                        .start(context.getApplicationContext());
            } catch (IllegalArgumentException argEx) {
                //Avoiding initializing errorTracker if something wrong happened during initialization
                CCLogger.error(TAG, "initTracker", String.format("Error! Error message = %s", argEx.getLocalizedMessage()),argEx);
                // A failed start leaves initialized false, so every gated call after this stays a
                // no-op.
                initialized = false;
                return;
            }
        } else {
            CCLogger.warn(TAG, "initTracker", "NewRelic is not configured for development. Skipping NewRelic initialization");
        }

        // Reached on success and on the disabled path, so initialized ends up equal to
        // errorTrackerIsEnabled.
        initialized = errorTrackerIsEnabled;
    }

    public static void closeTracker(Context context)
    {
        // No-op until initTracker has started the agent.
        if (!initialized) return;

        NewRelic.endInteraction(context.toString());
    }

    public static void logSilentException(Exception exception, Map<String, Object> attributes)
    {
        if (!initialized) return;

        NewRelic.recordHandledException(exception, attributes);
    }

    /**
     * Reads the contents of the raw/buildversion resource file to obtain the existing build version.
     * @return The existing build version. If the buildversion file failed to load, it will return a "null".
     */
    public static String loadBuildVersionFromBundle(Context context)
    {
        BufferedReader reader = null;
        InputStream stream = null;
        String resultBuildVer = null;

        try
        {
            stream = context.getResources().openRawResource(R.raw.buildversion);

            // Reading stops at the first line containing BUILD anywhere in it.
            if (stream != null)
            {
                reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    if (line.contains("BUILD"))
                    {
                        // Skips the six-character prefix, so a line "BUILD:1.4" yields "1.4".
                        int start = "BUILD:".length();
                        resultBuildVer = line.substring(start);
                        break;
                    }
                }
            }
        }
        catch (FileNotFoundException fileNotFoundException)
        {
            CCLogger.warn(TAG, "loadBuildVersionFromBundle: ", "build version file could not be found.");
        }
        catch (IOException ioException)
        {
            CCLogger.warn(TAG, "loadBuildVersionFromBundle: ", "encountered IOException while trying to read the buildversion file.");
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
                if (stream != null)
                {
                    stream.close();
                }
            }
            catch (IOException e)
            {
                // closing failures are ignored
            }
        }

        return resultBuildVer;
    }

    /**
     * @return the unique identifier for this instance of the Companion Android app.
     * This build ID will be used for crash reporting by NewRelic.
     */
    public static String generateAppBuildId(Context applicationAppContext)
    {
        String buildVer = getBuildVersion(applicationAppContext);
        // Joins build version, environment, application oid and release version with hyphens; a
        // missing build version appears as "null" in the id.
        return buildVer + '-' + applicationAppContext.getString(R.string.cc_environment) + '-' + applicationAppContext.getString(R.string.cc_application_oid) + '-' + applicationAppContext.getString(R.string.cc_release_version);
    }

    public static void openTracker(Context context)
    {
        if (!initialized) return;

        // The interaction is named after the context's fully qualified class name.
        NewRelic.startInteraction(context.getClass().getName());
    }

    public static void simulateCrash()
    {
        // Not gated on initialized; it calls the agent even when initTracker never ran.
        NewRelic.crashNow();
    }
}
