/*
 * Receives push messages, checks that the payload carries category, id, title and message, and
 * turns it into a tips or notices notification. A payload that lacks any of these keys is only
 * logged as an error.
 */
package privoza.tips.epicktips;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Arrays;

public class CustomGcmListenerService extends GcmListenerService {
    /**
     * Logging tag
     */
    private static final String TAG = CustomGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, @NonNull Bundle data) {
        Log.v(TAG, "onMessageReceived()");
        Log.d("Notification", data.toString());
        Log.d("Notification", "keys: " + data.keySet());

        // Форматы push-уведомлений:
        //      1. Отправка данных {"category": "Notices", "id": "", "title": "", "message": ""}
        //      2. Отправка данных {"category": "Tips", "id": "", "title": "", "message": ""}

        if (data.containsKey("category") && data.containsKey("id")
                && data.containsKey("title") && data.containsKey("message")) {
            // All four keys must be present; a message missing any of them is dropped after its
            // key set is logged.
            String category = data.getString("category");
            String id = data.getString("id");
            String title = data.getString("title");
            String message = data.getString("message");

            sendNotification(category, id, title, message);
        } else {
            Log.e(TAG, "Unknown notification data: " + Arrays.toString(data.keySet().toArray()));
        }
    }

    private void sendNotification(@NonNull String category, @NonNull String id, @NonNull String title, @NonNull String message) {
        Log.v(TAG, "sendNotification()");

        // Category matching is exact and case-sensitive: "Tips" builds a PickNotification,
        // "Notices" builds a NoticeNotification, and any other category shows nothing and logs
        // nothing. The application context is passed rather than the service itself.
        if (category.contentEquals("Tips")) {
            PickNotification notification = new PickNotification(id, title, message);
            notification.show(this.getApplicationContext());
        } else if (category.contentEquals("Notices")) {
            NoticeNotification notification = new NoticeNotification(id, title, message);
            notification.show(this.getApplicationContext());
        }
    }
}
