package com.pelnenix.bearing.client;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} whose background work runs on a thread named after the task's class, so
 * that it can be told apart in thread dumps and profilers. Subclasses implement
 * {@link #doNamedInBackground()} instead of {@link #doInBackground(Object[])}.
 */
public abstract class NamedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected abstract Result doNamedInBackground();

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        Thread thread = Thread.currentThread();
        String previousName = thread.getName();
        thread.setName(getTaskName());
        try {
            return doNamedInBackground();
        } finally {
            thread.setName(previousName);
        }
    }

    private String getTaskName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
