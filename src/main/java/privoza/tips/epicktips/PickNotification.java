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

/**
 * An utility class for show a pick as is arrives from the server.
 */
public class PickNotification {

    private final String id;
    private final String title;
    private final String message;

    public PickNotification(@NonNull String id, @NonNull String title, @NonNull String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /**
     * Does nothing unless an "apikey" is stored in the default preferences.
     */
    public void show(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences.contains("apikey")) {
            // TipActivity reads "tip_id" and finishes at once without it. The PendingIntent uses
            // id.hashCode() as request code, which keeps intents for different tips apart.
            // FLAG_ONE_SHOT lets each be used only once.
            Intent startIntent = new Intent(context, TipActivity.class);
            startIntent.putExtra("tip_id", id);

            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            // This ensures that navigating backward from the TipActivity leads out of
            // your application to the Home screen.
            PendingIntent resultPendingIntent =
                    TaskStackBuilder.create(context)
                            // Adds the Intent together with its parent back stack
                            .addNextIntentWithParentStack(startIntent)
                                    // Gets a PendingIntent containing the entire back stack
                            .getPendingIntent(id.hashCode(), PendingIntent.FLAG_ONE_SHOT);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            // Holds a sound URI string; the default points to a raw resource in this package.
            Uri alarmSound = Uri.parse(preferences.getString("notification_sound", "android.resource://privoza.tips.epicktips/raw/notification_whistle"));

            // Defaults chosen in the preferences
            int defaults = 0;
            // Both options count as true when never set.
            boolean vibrate = preferences.getBoolean("notification_vibrate", true);
            if (vibrate) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            boolean showLight = preferences.getBoolean("notification_light", true);
            if (showLight) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }

            // Lights: blue, 300 ms on, 1000 ms off. DEFAULT_SOUND is cleared from the built
            // notification so the URI given to setSound plays instead of the system sound. The
            // notify id hashes id + title + message, so a repeat of the same three strings
            // replaces its notification and any other text adds a new one.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setDefaults(defaults) // requires VIBRATE permission
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(icon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(alarmSound)
                            .setLights(Color.BLUE, 300, 1000)
                            .setContentIntent(resultPendingIntent);

            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Building the notification
            Notification notification = mBuilder.build();

            // Drop the default sound flag
            notification.defaults &= ~Notification.DEFAULT_SOUND;

            // Issues the notification.
            mNotifyMgr.notify((id + title + message).hashCode(), notification);
        }
    }
}
