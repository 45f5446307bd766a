package androidx.core.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Plays the system's part for the jobs that the app enqueues: Robolectric's JobScheduler keeps them pending, and
 * a device would start each job's JobIntentService and hand it the work. (In this package because onHandleWork is
 * protected in JobIntentService.) The work enqueued for a job reaches its service where a test keeps it
 * ({@link WorkKeepingJobScheduler}); otherwise the service gets an empty intent.
 */
public final class HostJobScheduler {

    private HostJobScheduler() {
    }

    /** Runs each pending job's JobIntentService once and returns how many ran. */
    public static int runPendingJobs(Context context) throws ClassNotFoundException, InterruptedException {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        int ran = 0;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Class<? extends JobIntentService> type =
                    Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class);
            // Cancelled before running, so a later call does not run the same job again.
            scheduler.cancel(job.getId());
            JobIntentService service = Robolectric.buildService(type).create().get();
            // Removed so the work is handed over only once. Null for a job with no enqueued work,
            // which gets one intent naming its service.
            List<Intent> work = WORK.remove(job.getId());
            for (Intent intent : work != null ? work : List.of(new Intent().setComponent(job.getService()))) {
                // the system hands the work to the service on a thread of its own, while the main thread runs on
                Thread worker = new Thread(() -> service.onHandleWork(intent));
                worker.start();
                // The main looper is idled while waiting in 20 ms steps. Work that posts to the
                // main thread and waits for it can then finish.
                while (worker.isAlive()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    worker.join(20);
                }
            }
            ran++;
        }
        return ran;
    }

    /**
     * Static: the work survives across tests until its job is run.
     */
    private static final Map<Integer, List<Intent>> WORK = new HashMap<>();

    /** Robolectric's job scheduler, keeping the work enqueued for each job as the system does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            // One list per job id, in enqueue order. super still records the job, so it shows as
            // pending.
            WORK.computeIfAbsent(job.getId(), id -> new ArrayList<>()).add(work.getIntent());
            return super.enqueue(job, work);
        }
    }
}
