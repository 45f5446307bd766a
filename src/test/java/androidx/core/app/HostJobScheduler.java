package androidx.core.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Plays the system's part for the jobs that the app enqueues: Robolectric's JobScheduler keeps them pending, and
 * a device would start each job's JobIntentService and hand it the work. (In this package because onHandleWork is
 * protected in JobIntentService.)
 */
public final class HostJobScheduler {

    private HostJobScheduler() {
    }

    /** Runs each pending job's JobIntentService once and returns how many ran. */
    public static int runPendingJobs(Context context) throws ClassNotFoundException {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        int ran = 0;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Class<? extends JobIntentService> type =
                    Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class);
            scheduler.cancel(job.getId());
            JobIntentService service = Robolectric.buildService(type).create().get();
            service.onHandleWork(new Intent().setComponent(job.getService()));
            ran++;
        }
        return ran;
    }
}
