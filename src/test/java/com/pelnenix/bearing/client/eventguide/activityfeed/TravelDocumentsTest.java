package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventguide.traveldata.view.fragment.TravelDataFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

@Config(shadows = TravelDocumentsTest.WorkKeepingJobScheduler.class)
public class TravelDocumentsTest extends FeedJobs {

    @Test
    public void theTravelScreenListsTheUsersDocumentsAndOpensOne() throws Exception {
        openGuideSignedIn(ALICE);
        Activity travel = open("nx://travelData");
        runEnqueuedWork();
        ProgramStart.settle();
        RecyclerView documents = fragment(travel, TravelDataFragment.class).getRecyclerView();
        assertEquals(2, documents.getAdapter().getItemCount());

        documents.getChildAt(0).performClick();
        Activity flight = startNext(travel);
        RecyclerView fields = fragment(flight, TravelDataFragment.class).getRecyclerView();
        String shown = "";
        for (int i = 0; i < fields.getChildCount(); i++) {
            shown += texts(fields.getChildAt(i));
        }
        assertTrue(shown, shown.contains("Airline Atlantic Air Flight AA 214 Departure Paris CDG"));
        assertTrue(shown, shown.contains("Confirmation number QX7R2L"));
    }

    /** The system's part: each work enqueued for a JobIntentService is handed to a new instance of it. */
    private void runEnqueuedWork() throws Exception {
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent work : new ArrayList<>(WorkKeepingJobScheduler.WORK)) {
            JobIntentService service = Robolectric.buildService(Class.forName(work.getComponent().getClassName())
                    .asSubclass(JobIntentService.class)).create().get();
            onHandleWork.invoke(service, work);
        }
        WorkKeepingJobScheduler.WORK.clear();
    }

    /** Robolectric's job scheduler, keeping the work enqueued with the jobs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(new Intent(work.getIntent()).setComponent(job.getService()));
            return super.enqueue(job, work);
        }
    }
}
