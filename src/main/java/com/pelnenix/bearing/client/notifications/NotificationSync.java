/*
 * Downloads the selected event's notifications from the server and stores the ones not yet held
 * locally. sync builds a subscribe URI from the device id, the event oid and the last stored sync
 * date, then blocks on a Volley future. It passes the JSON response to saveObjectsUsingOldMethod,
 * writes a new sync date derived from the newest stored message, and asks
 * PushNotificationRecoveryManager to check for missed pushes. An AtomicBoolean shared with the
 * caller lets interrupt() stop the work between steps.
 */
package com.pelnenix.bearing.client.notifications;

import android.net.Uri;
import android.os.Messenger;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventNotification;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.notifications.push.PushNotificationRecoveryManager;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationSync implements ISyncTask {

   private static final String TAG = NotificationSync.class.getSimpleName();
   /**
    * Shared with whoever built this task and never cleared here, so once it is set, every later
    * sync on this instance stops at its first checkInterrupt.
    */
   private final AtomicBoolean interrupt;
   private PushNotificationRecoveryManager recoveryManager;


   public NotificationSync(AtomicBoolean interrupt) {
      this.interrupt = interrupt;
      recoveryManager = new PushNotificationRecoveryManager();
   }

   @Override
   public void sync() {
      sync(null);
   }

   @Override
   public void sync(Messenger uiMessenger) {
      String apid = AppSetting.settingValueForName("apid");

      // When no apid setting is stored, each sync sends a fresh random anonymous id.
      if(TextUtils.isEmpty(apid)){
         apid = "anonDevice-"+Math.random();
      }
      String eventOID = Event.getSelectedEventOid();
      String query = null;
      try {
         // With no selected event nothing is requested, but the finally block still sends the done
         // message.
         if(eventOID != null && eventOID.length() >= 1){
            String ident = User.getInstance().getIdent();
            String lastRev = EventSetting.settingValueForName("notificationLastSyncDate");
            // On the first sync the epoch is sent as the start date, so the full history is
            // fetched.
            String sinceDateStr = (lastRev == null) ? DateUtility.formatDatetimeForRESTURL(new Date(0)) : lastRev;
            CompassUriBuilder builder = NotificationSyncHelper.buildSubscribeNotificationUri(apid, eventOID, "Event");
            builder.appendQueryParameter("since", sinceDateStr);
            if (!TextUtils.isEmpty(ident)) {
               builder.appendQueryParameter("ident", ident);
            }
            query = builder.build().toString();
            RequestFuture<String> futureQuery = RequestFuture.newFuture();
            NetworkQueue.CCStringRequest req = new NetworkQueue.CCStringRequest(query, futureQuery, futureQuery);
            NetworkQueue.getInstance().addToRequestQueue(req);
            // Waits at most 8 seconds; a timeout lands in the TimeoutException handler and the
            // stored sync date stays unchanged.
            String notificationsAsString = futureQuery.get(8000, TimeUnit.MILLISECONDS);

            // Checked after the download so an interrupted task stores nothing.
            checkInterrupt();

            saveObjectsUsingOldMethod(notificationsAsString, eventOID);
            // Written only after saving returns without throwing, so a parse failure leaves the
            // old date and the next sync asks again from the same point.
            EventSetting.saveSettingValueForName(getLastNotificationSyncDate(), "notificationLastSyncDate", true);

            recoveryManager.checkForMissingPushNotifications(getLatestEventMessage());
         }
      } catch (InterruptedException ignored) {

      } catch (ExecutionException ee){
         CCLogger.error(TAG, "syncNotifications", String.format("Error trying to get notifications from server . Url = %s, Error message = %s", query, ee.getMessage()));
      } catch (InstantiationException | IllegalAccessException | JSONException | TimeoutException e) {
         CCLogger.error(TAG, "syncNotifications", String.format("Error trying to get notifications from server . Url = %s, Error message = %s", query, e.getLocalizedMessage()), e);
      } finally {
         // Runs on success, on every caught failure and on the early skip, so the UI always gets
         // its completion message.
         SyncTaskHelper.sendDoneMessage(this, uiMessenger);
      }
   }

   /**
    * Converts the shared flag into an InterruptedException, which sync swallows without logging.
    */
   public void checkInterrupt() throws InterruptedException{
      if(interrupt.get()){
         throw new InterruptedException();
      }
   }

   @Override
   public void interrupt() {
      interrupt.set(true);
   }

   /**
    * Each downloaded notification is stored as unread and marked as updated by "C"; a save result
    * of -1 is reported as false.
    */
   private static boolean saveNotification(Notification notification) {
      notification.setNotificationState(Notification.NotificationState.UNREAD);
      notification.setUpdatedBy("C");
      return notification.saveWithUpdatedAt(new Date()) != -1;
   }

   /**
    * Computes the next "since" value from the newest stored event message. For example, a message
    * created at 10:15:30 gives 10:15:31, which keeps it out of the next response. If nothing is
    * stored, the epoch is returned.
    */
   private static String getLastNotificationSyncDate() {
      String dateStr = null;

      if(getEventMessagesCount() > 0){
         EventNotification notification = getLatestEventMessage();
         if(notification != null){
            Date newDate = notification.getCreatedAt();
            // UTC is used so that adding the second does not depend on the device's time zone.
            Calendar notificationDatePlusOneSecond = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            notificationDatePlusOneSecond.setTime(newDate);
            notificationDatePlusOneSecond.add(Calendar.SECOND, 1); // one second past the latest notification
            dateStr = DateUtility.formatDatetimeForRESTURL(notificationDatePlusOneSecond.getTime());
         }
      }

      if (StringUtility.isNullOrEmpty(dateStr)) {
         dateStr = DateUtility.formatDatetimeForRESTURL(new Date(0));
      }

      return dateStr;
   }

   private static long getEventMessagesCount(){
      return SyncObject.getCount(Notification.class);
   }

   public static EventNotification getLatestEventMessage(){
      EventNotification latestEventMessage = null;
      // Sorted by received_at in descending order, so element 0 is the most recently received
      // message; it returns null when the table is empty.
      List<EventNotification> notifications = EventNotification.findByCriteria(EventNotification.class, null, String.format("%s DESC", "received_at"));
      if(!notifications.isEmpty()){
         latestEventMessage = notifications.get(0);
      }
      return latestEventMessage;
   }

   /**
    * The response may deserialize to a list, to a single Notification or to something else; only
    * the list case can notify content observers.
    */
   private void saveObjectsUsingOldMethod(String objects, final String eventOID) throws JSONException, IllegalAccessException, InstantiationException, InterruptedException {
      Object returnedObjects = ObjectJSONSerializer.deserializeJSONObject(new JSONArray(objects));

      if (returnedObjects instanceof List) {
         List<SyncObject> objectList = (List<SyncObject>) returnedObjects;
         // An empty list changes nothing and fires no change notification.
         if(objectList.isEmpty()){
            return;
         }

         // Only the first element's type is checked; a later element that is not a Notification
         // fails its cast inside the try and clears the success flag.
         boolean doSync = (objectList.get(0) instanceof Notification);

         if(doSync){
            boolean noExceptionsWereThrown = true;
            for (SyncObject syncObject : objectList) {
               // Called outside the per-item try, so an interrupt is not caught by the catch-all
               // and ends the whole save.
               checkInterrupt();
               try{
                  boolean saved;
                  // Duplicates are matched by oid, and an existing row counts as a success.
                  if(notificationExists((Notification) syncObject)){
                     saved = true;
                  } else {
                     saved = saveNotification((Notification)syncObject);
                  }

                  // One failed save is enough to suppress the change notification below, although
                  // the other items stay saved.
                  noExceptionsWereThrown &= saved;

               }catch(Exception ex){
                  noExceptionsWereThrown = false;
                  CCLogger.error(TAG, "syncNotifications", String.format("Error in saving notification from response. Response = %s, Error message = %s", returnedObjects, ex.getLocalizedMessage()), ex);
               }
            }

            // Observers of the event's notifications URI are told only when every item was stored
            // or already present.
            if(noExceptionsWereThrown){
               Uri eventNotificationURI = EventContentProvider.buildEntityUri(eventOID, "notifications").build();
               ApplicationDelegate.getContext().getContentResolver().notifyChange(eventNotificationURI, null);
            }
         }

      } else if (returnedObjects instanceof Notification) {
         try{
            // The single-object path saves without notifying observers, and any failure is only
            // logged.
            if(!notificationExists((Notification) returnedObjects)){
               saveNotification((Notification)returnedObjects);
            }
         }catch(Exception ex){
            CCLogger.error(TAG, "syncNotifications", String.format("Error in saving notification from response. Response = %s, Error message = %s", returnedObjects, ex.getLocalizedMessage()), ex);
         }

      } else {
         CCLogger.error(TAG, "syncNotifications", String.format("Unknown type of notification response. response = %s", returnedObjects));
      }
   }

   /**
    * Looks up by oid only, so a server update to a stored notification is never applied.
    */
   private boolean notificationExists(Notification syncObject) {
      return SyncObject.findFirstByOid(Notification.class, syncObject.getOid()) != null;
   }
}
