// Stand-in for Google Play Services' InstanceID, which no registry serves here: no server is
// asked; the token is made once for this app installation and kept in its preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Gives a random UUID instead of fetching a token from a server as the library does; options
     * are ignored.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle options) {
        String key = authorizedEntity + "|" + scope;
        if (!preferences.contains(key)) {
            preferences.edit().putString(key, UUID.randomUUID().toString()).commit();
        }
        return preferences.getString(key, null);
    }
}
