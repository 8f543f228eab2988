/*
 * Delivers push messages to the listener service the way the platform would, and inspects what it
 * posts through the shadow notification manager. A stored apikey is needed for anything to be
 * posted. The notification_vibrate and notification_light preferences clear the vibrate and lights
 * defaults when set to false, and count as on when absent. The category decides which screen the
 * notification opens. A message with a missing field or an unknown category posts nothing.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomGcmListenerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Takes alternating keys and values as message extras, then creates the service and starts it
     * with that intent.
     */
    private static void push(String... keysAndValues) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(CustomGcmListenerService.class, message).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opened(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // A content intent may carry a back stack, and its last intent is the screen actually
        // opened.
        return intents[intents.length - 1];
    }

    @Test
    public void picksAndNoticesBecomeNotificationsThatOpenTheirScreens() {
        // Logged in with vibration off and the light preference left unset.
        prefs.edit().putString("apikey", "key").putBoolean("notification_vibrate", false).commit();
        push("category", "Tips", "id", "7", "title", "New pick", "message", "Arsenal - Chelsea");
        Notification pick = notifications().get(0);
        assertEquals(TipActivity.class.getName(), opened(pick).getComponent().getClassName());
        assertEquals("7", opened(pick).getStringExtra("tip_id"));
        assertEquals("android.resource://privoza.tips.epicktips/raw/notification_whistle", pick.sound.toString());
        // The vibrate bit is cleared when its preference is false.
        assertEquals(0, pick.defaults & Notification.DEFAULT_VIBRATE);
        // An unset notification_light still leaves the lights on.
        assertEquals(Notification.DEFAULT_LIGHTS, pick.defaults & Notification.DEFAULT_LIGHTS);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Removing the vibrate key brings back its default, and lights are now switched off.
        prefs.edit().remove("notification_vibrate").putBoolean("notification_light", false).commit();
        push("category", "Tips", "id", "8", "title", "New pick", "message", "Milan - Inter");
        assertEquals(0, notifications().get(0).defaults & Notification.DEFAULT_LIGHTS);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push("category", "Notices", "id", "3", "title", "Notice", "message", "Hello");
        Notification notice = notifications().get(0);
        assertEquals(MainActivity.class.getName(), opened(notice).getComponent().getClassName());
        assertEquals("notice", opened(notice).getStringExtra("notification"));
        // With notification_vibrate removed, vibration is back in the defaults.
        assertEquals(Notification.DEFAULT_VIBRATE, notice.defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void incompleteDataAndLoggedOutUsersGetNothing() {
        // No apikey is stored and the message field is missing, so nothing is posted.
        push("category", "Tips", "id", "7", "title", "New pick");
        assertTrue(notifications().isEmpty());

        prefs.edit().putString("apikey", "key").commit();
        // Logged in now, but the message field is missing.
        push("category", "Tips", "id", "7", "message", "Arsenal - Chelsea");
        // Complete, but the category is neither Tips nor Notices.
        push("category", "Other", "id", "7", "title", "New pick", "message", "Arsenal - Chelsea");
        assertTrue(notifications().isEmpty());
    }
}
