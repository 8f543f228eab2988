/*
 * Builds and posts a system notification for a notice push message, but only when an API key is
 * stored; tapping it opens MainActivity with the extra "notification" set to "notice". Sound,
 * vibration and lights follow the user's preferences, with defaults when they are unset.
 */
package privoza.tips.epicktips;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class NoticeNotification {
    private final String id;
    private final String title;
    private final String message;

    public NoticeNotification(@NonNull String id, @NonNull String title, @NonNull String message) {
        super();

        this.id = id;
        this.title = title;
        this.message = message;
    }

    public void show(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("apikey")) {
            Intent moreIntent = new Intent(context, MainActivity.class);
            moreIntent.putExtra("notification", "notice");
            moreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the hash of the id, so notices with different ids get separate
            // pending intents, while a repeated id reuses the same one.
            PendingIntent morePendingIntent = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(moreIntent)
                    .getPendingIntent(this.id.hashCode(), 0);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            // Without a saved notification_sound, the app's bundled notification_whistle resource
            // is played.
            Uri soundUri = Uri.parse(prefs.getString("notification_sound",
                    "android.resource://privoza.tips.epicktips/raw/notification_whistle"));

            // Vibration and lights are each on unless their preference is false; for example, both
            // true gives DEFAULT_VIBRATE | DEFAULT_LIGHTS.
            int defaults = 0;
            if (prefs.getBoolean("notification_vibrate", true)) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (prefs.getBoolean("notification_light", true)) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setDefaults(defaults)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setLights(Color.BLUE, 300, 1000)
                    .setContentIntent(morePendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            // DEFAULT_LIGHTS is cleared after building so the blue pattern from setLights, 300 ms
            // on and 1000 ms off, is used instead of the system default light.
            notification.defaults &= ~Notification.DEFAULT_LIGHTS;
            // The notification id hashes id, title and message together, so an identical notice
            // replaces the earlier one instead of adding another.
            notificationManager.notify((this.id + this.title + this.message).hashCode(), notification);
        }
    }
}
