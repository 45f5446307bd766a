/*
 * Builds and posts notifications: an ongoing progress notification for map preparation, and static
 * builders that add an event's name as title, a short vibration and an expanded big-text style.
 * Instances hold their context weakly and do nothing once it has been collected. Posting and
 * cancelling go through the system notification manager obtained from the application context.
 * Progress updates and the dismiss call share one notification ID, so each update replaces the
 * last until dismissMapNotification removes it.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;

import java.lang.ref.WeakReference;

/**
 * A helper class for showing pre-configured notifications
 */
public class NotificationHelper
{
    /**
     * Weak so that a helper kept across a long task does not hold an Activity in memory;
     * getContext returns null after collection.
     */
    WeakReference<Context> contextRef;

	public NotificationHelper(Context context)
	{
	    setContext(context);
	}

	protected Context getContext() { return contextRef == null ? null : contextRef.get();	}
	protected void setContext(Context context) { contextRef = new WeakReference<Context>(context);	}
	
	private static NotificationManager getManager()
	{
        // Uses the application context rather than the weakly held one, so the static dismiss call
        // works without an instance.
        NotificationManager manager = (NotificationManager) ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
	}
	
	protected NotificationCompat.Builder getNotificationBuilder()
	{
        return new NotificationCompat.Builder(getContext(), "com.pelnenix.channel.OtherNotifications")
                .setSmallIcon(R.drawable.ic_stat_notify_pelnenix);
	}
	
    public void showMapNotification(int value, int max, String message)
    {
        // Silently skips the update once the context is gone.
        if (getContext() == null) { return; }

        Notification notification;
        NotificationCompat.Builder builder = getNotificationBuilder();
        builder.setContentTitle(
            ApplicationDelegate.getContext().getString(R.string.preparing_maps)
        );
        builder.setOngoing(true);

		// Content intent with an empty intent
		PendingIntent pendingIntent = PendingIntent.getActivity(this.getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);

        if (message != null) {
        	builder.setContentText(message);
        }
            
        // Determinate bar filled value/max, e.g. value 3 and max 10 show 30%.
        builder.setProgress(max, value, false);
        notification = builder.build();
        // The fixed ID 1337 makes repeated calls update one notification and lets
        // dismissMapNotification cancel it.
        getManager().notify(1337, notification);
    }
    
    public static void dismissMapNotification() {
    	getManager().cancel(1337);
    }
    
    public void showMapNotification(int value, int max, int resId, Object... args)
    {
        if (getContext() == null) { return; }

        // Formats the string resource with the given arguments before delegating.
        showMapNotification(value, max, getContext().getString(resId, args));
    }
    
    public static NotificationCompat.Builder buildNotification(Event event, Context context) {
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.pelnenix.channel.OtherNotifications")
	    		.setSmallIcon(R.drawable.ic_stat_notify_pelnenix);
		
		// No delay, then vibrate for 200 ms.
		long[] pattern = {0, 200};
    	builder.setVibrate(pattern);
    	
    	if (event != null) {
			builder.setContentTitle(event.getName());
		}
    	
    	return builder;
    }
    
    public static void buildBigNotification(Event event, NotificationCompat.Builder builder, String title, String text) {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        if (event != null) {
            style.setBigContentTitle(event.getName());
        }
		// The title argument becomes the expanded body text and the text argument the summary
		// line.
		style.bigText(title);
		style.setSummaryText(text);
		builder.setStyle(style);
    }
}
