/*
 * Posts a built notification through the system NotificationManager, first fetching a large icon
 * from a URL when the builder carries one. ExtendedNotificationBuilder holds that URL next to the
 * usual NotificationCompat settings, and showNotification reads it to pick between posting at once
 * and posting after ImageLoader finishes.
 */
package com.pelnenix.bearing.client.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.bearing.client.util.ImageLoader;

public class NotificationManagerWrapper {

   /**
    * Takes in String for potential large icon.
    */
   public static class ExtendedNotificationBuilder extends NotificationCompat.Builder {

      /**
       * Null or empty means showNotification posts straight away without loading any image.
       */
      String largeIconUrl;

      public ExtendedNotificationBuilder(Context context, String channelId) {
         super(context, channelId);
      }

      public ExtendedNotificationBuilder setLargeIconUrl(String largeIconUrl) {
         this.largeIconUrl = largeIconUrl;
         return this;
      }
   }

   /**
    * The caller should finish configuring the builder before calling, because it may be built
    * later, inside an image-load callback.
    */
   public static void showNotification(final int notificationId, final Context context,
                                       final ExtendedNotificationBuilder notificationBuilder) {

      // Defensive check: only notify when the system service really is a NotificationManager
      Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
      // If the service is missing or of another type, the method returns without posting anything.
      if (service instanceof NotificationManager) {
         final NotificationManager manager = (NotificationManager) service;

         // TextUtils.isEmpty treats both null and "" as empty, so either value skips the image
         // load.
         if (TextUtils.isEmpty(notificationBuilder.largeIconUrl)) {
            manager.notify(notificationId, notificationBuilder.build());
         } else {
            // In both callbacks the notification is posted under the same id, so a failed icon
            // download still shows it, just without a large icon.
            ImageLoader.loadImageAsBitmap(new SimpleTarget<Bitmap>() {
               @Override
               public void onResourceReady(final Bitmap largeIcon, final Transition<? super Bitmap> transition) {
                  notificationBuilder.setLargeIcon(largeIcon);
                  manager.notify(notificationId, notificationBuilder.build());
               }

               @Override
               public void onLoadFailed(Drawable errorDrawable) {
                  // The superclass handler runs first; posting afterwards only drops the icon.
                  super.onLoadFailed(errorDrawable);
                  manager.notify(notificationId, notificationBuilder.build());
               }
            }, notificationBuilder.largeIconUrl);
         }
      }
   }

}
