package com.pelnenix.bearing.client;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * An {@link AsyncTask} that survives the re-creation of the activity that started it. While it
 * runs it is registered with the {@link ApplicationDelegate}, which detaches it when its activity
 * goes away and attaches it to the new instance of that activity
 * ({@link ApplicationDelegate#detach(Activity)} / {@link ApplicationDelegate#attach(Activity)}).
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final ApplicationDelegate app;
    private Activity activity;

    public CustomAsyncTask(Activity activity) {
        this.activity = activity;
        this.app = (ApplicationDelegate) activity.getApplication();
    }

    void setActivity(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            onActivityDetached();
        } else {
            onActivityAttached();
        }
    }

    /** Called when a new instance of the task's activity is attached. */
    protected void onActivityAttached() {
    }

    /** Called when the task's activity goes away (e.g. saves its state before re-creation). */
    protected void onActivityDetached() {
    }

    @Override
    protected void onPreExecute() {
        app.addTask(activity, this);
    }

    @Override
    protected void onPostExecute(Result result) {
        app.removeTask(this);
    }

    @Override
    protected void onCancelled() {
        app.removeTask(this);
    }
}
