/*
 * Background job that downloads an event's travel-data attachments and writes them into the
 * attachments provider. fetchAttendeeAttachments queues work that carries the event oid.
 * onHandleWork checks the oid, sign-in, the stored event and its attachments API URL.
 * fetchAttachments then makes one synchronous GET and turns each returned object into a delete,
 * when it is marked deleted, or into an insert stamped with the sync time, and applies them all in
 * one batch. An error or a non-array response returns before anything is written.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.network;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.traveldata.model.Attachment;
import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service that fetches the attachments for the specified event.
 */
public class AttendeeAttachmentService extends JobIntentService
{
    private static final String TAG = AttendeeAttachmentService.class.getSimpleName();

    public static void fetchAttendeeAttachments(Context context, String eventOid)
    {
        Intent intent = new Intent(context, AttendeeAttachmentService.class);
        intent.putExtra("eventOid", eventOid);
        enqueueWork(context, intent);
    }

    /**
     * All work uses the fixed job id from resources.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AttendeeAttachmentService.class, R.id.attendee_attachment_service_job, work);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        String eventOid = intent.getStringExtra("eventOid");
        // Runs on the job's background thread. A missing oid or a signed-out user ends the job
        // without any request.
        if(TextUtils.isEmpty(eventOid) || !AuthenticationHelper.isAuthenticated())
        {
            return;
        }

        Event event = Event.findFirstByOid(Event.class, eventOid);

        if(event == null)
        {
            return;
        }

        String api = event.getAttendeeAttachmentsApi();
        if(!TextUtils.isEmpty(api))
        {
            fetchAttachments(eventOid, api);
        }
    }

    protected void fetchAttachments(String eventOid, String api)
    {
        Uri.Builder builder = Uri.parse(api).buildUpon();
        // The request sets inline to Integer.MAX_VALUE, asks only for the traveldata kind and
        // includes deleted entries, so deleted rows come back with deleted_at set for the loop
        // below.
        builder.appendQueryParameter("inline", Integer.toString(Integer.MAX_VALUE));
        builder.appendQueryParameter("kind", "traveldata");
        builder.appendQueryParameter("deleted", "included");

        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(builder.toString());

        if(result == null || result.getError() != null)
        {
            CCLogger.warn(AttendeeAttachmentService.class, "fetchAttachments", "error getting result");
            return;
        }

        // Taken once, so every row inserted in this batch shares the same last_sync value, in UTC
        // with an offset written as +00:00.
        String currentTimeStamp = new DateTime(DateTimeZone.UTC).toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ"));
        if(result.getResult() == null || !(result.getResult().getObject() instanceof JSONArray))
        {
            return;
        }

        JSONArray body = (JSONArray)result.getResult().getObject();

        Uri uri = AttachmentsContentProvider.getUri(eventOid).build();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(body.length());

        String[] oid = new String[] {""};
        for(int i = 0; i < body.length(); i++)
        {
            JSONObject json = body.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if(json == null)
            {
                continue;
            }

            // A non-null deleted_at means the server removed the attachment, so the local row with
            // that oid is deleted instead of inserted.
            if(!json.isNull("deleted_at"))
            {
                oid[0] = json.optString("oid");
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("oid=? ", oid)
                        .build());
            }
            else
            {
                Attachment attachment = Attachment.buildAttachmentFromJSON(json);
                ContentValues cv = attachment.getContentValues();
                cv.put("last_sync", currentTimeStamp);
                operations.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
            }
        }

        try
        {
            // This authority string matches the one AttachmentsContentProvider registers. Any
            // exception from the batch is only logged.
            ApplicationDelegate.getContext().getContentResolver().applyBatch("com.pelnenix.appEtm9gEc744.attachments.provider", operations);
        }
        catch (Exception e)
        {
            CCLogger.error(TAG, "fetchAttachments", e.toString(), e);
        }
    }
}
