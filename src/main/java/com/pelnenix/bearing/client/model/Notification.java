package com.pelnenix.bearing.client.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.util.CCLogger;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

@DatabaseTable(tableName = "notifications")
public class Notification extends SyncObject {
  private static final String TAG = Notification.class.getSimpleName();

  private String eventOid;

  private static NotificationStateChangedObservable stateChangedObservable =
      new NotificationStateChangedObservable();

  public enum NotificationState {
    READ("read"),
    UNREAD("unread"),
    UNKNOWN("unknown");

    private String state;

    NotificationState(String state){
      this.state = state;
    }

    public String toString() {
      return this.state;
    }

    public String getPersistedValue() {
      return this.state;
    }

    public static NotificationState fromString(String state) {
      if (READ.toString().equals(state)) {
        return READ;
      } else if (UNREAD.toString().equals(state)) {
        return UNREAD;
      } else {
        return UNKNOWN;
      }
    }

    public int getCount() {
      String stringOid = String.valueOf(this);
      List<Notification> notificationList = Notification.findByCriteria(Notification.class,"notification_state='" + stringOid + "'");
      return notificationList.size();
    }
  }

  public static Notification fromBundle(Bundle data) {
    String message = data.getString("message");
    String oid = data.getString("oid");
    String eventOid = data.getString("event_oid");
    String nxUrl = data.getString("nx");

    if (TextUtils.isEmpty(oid)) {
      CCLogger.warn(TAG, "fromPushNotification", "oid is null. Ignoring notification");
      return null;
    }

    if (TextUtils.isEmpty(eventOid)) {
      CCLogger.warn(TAG, "fromPushNotification", String.format("event oid for notification %s is null. Ignoring notification", oid));
      return null;
    }

    Notification notification = findFirstByOid(Notification.class, oid, new DBContext.EventDb(eventOid));

    if (notification == null) {
      CCLogger.warn(TAG, "fromPushNotification", String.format("Notification oid=%s, message=%s, has been pushed but has not yet been synched", oid, message));
      notification = new Notification();
      notification.setOid(oid);
    }

    notification.setEventOid(eventOid);
    notification.setMessage(message);
    notification.setNxUrl(nxUrl);

    return notification;
  }

  /**
   * Registers a state change observer - those who observe changes in Notification's read/unreaded state.
   * Note - you can register multiple observers - Observable:addObserver() takes care of this.
   * @param observer the observer who is registering for changes to the read/unread state of the notification.
   */
  public static void registerStateChangeObserver(Observer observer) {
    stateChangedObservable.addObserver(observer);
  }

  public static void unregisterStateChangeObserver(Observer observer) {
    stateChangedObservable.deleteObserver(observer);
  }

  @Override
  public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
    LinkedHashMap<String, Class<?>> namesAndTypes = super.propertyNamesAndTypes();
    namesAndTypes.put("message", String.class);
    namesAndTypes.put("published_at", Date.class);
    namesAndTypes.put("nx_url", String.class);
    namesAndTypes.put("notification_state", String.class);

    return namesAndTypes;
  }

  public Set<String> propertyNames() {
    return propertyNamesAndTypes().keySet();
  }

  public Class<?> propertyType(String property) {
    return propertyNamesAndTypes().get(property);
  }

  public String getMessage() {
    return getAsString("message");
  }

  public void setMessage(String message) {
    put("message", message);
  }

  public Date getPublishedAt() {
    return getAsUTCDate("published_at");
  }

  public void setPublishedAt(Date publishedAt) {
    putUTC("published_at", publishedAt);
  }

  public String getNxUrl() {
    return getAsString("nx_url");
  }

  public void setNxUrl(String nxUrl) {
    put("nx_url", nxUrl);
  }

  public NotificationState getNotificationState() {
    return NotificationState.fromString(getAsString("notification_state"));
  }

  public void setNotificationState(NotificationState notificationState) {
    if (getNotificationState() != notificationState) {
      //notify all state change observers that the state has changed
      stateChangedObservable.onStateChanged();
    }
    put("notification_state", notificationState.toString());
  }

  /**
   * Directly sets the string state, without marking the state as changed.
   * @param notificationState string representation of the state of the notification
   */
  public void setNotificationState(String notificationState) {
    put("notification_state", notificationState);
  }

  public String getEventOid() {
    return eventOid;
  }

  public void setEventOid(String eventOid) {
    this.eventOid = eventOid;
  }

  /**
   * Marks the notification state as changed and forces the state observable to notify its observers.
   */
  public static void forceNotifyObservers() {
    stateChangedObservable.onStateChanged();
    stateChangedObservable.notifyObservers();
  }

  @Override
  public long saveWithUpdatedAt(Date updatedAt) {
    long rowId = super.saveWithUpdatedAt(updatedAt);
    if (rowId != -1) {
      stateChangedObservable.notifyObservers();
    }
    return rowId;
  }

  @Override
  public String toString() {
    return "Notification: oid=" + getOid() + " message=" + getMessage();
  }

  public static class NotificationStateChangedObservable extends Observable {

    public NotificationStateChangedObservable() {
    }

    /**
     * Tells this object that its state has changed. this allows the object's observers to be be notified.
     * Must be called in order for this objects observers to be notified.
     */
    public void onStateChanged() {
      setChanged();
    }
  }
}
