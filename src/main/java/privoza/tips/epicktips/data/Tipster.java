/*
 * Wraps a tipster as a user group and a tip-statistics group and derives display values from them.
 * username, picks and units read straight from those groups, and statsUrl builds a profile stats
 * link from username. avatarUrl builds a 192 by 192 thumbnail link from the user's image path,
 * URL-encoding the path and returning null when any link in that chain is missing. yield parses
 * the yield string into a Double, and isOk accepts every instance.
 */
package privoza.tips.epicktips.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Tipster {
    private static final String TAG = Tipster.class.getSimpleName();
    public UserObject User;
    public TipObject Tip;

    public String username() {
        // Reads User directly, so User must be set before this is called; statsUrl depends on it
        // too.
        return User.username;
    }

    @Nullable
    public String avatarUrl() {
        // Stays null unless the user, their image and its path are all present, or if encoding
        // fails.
        String url = null;

        if (this.User != null && this.User.Image != null && this.User.Image.path != null) {
            try {
                // Encodes the path as UTF-8 form data so it fits inside the src query parameter;
                // for example "a b/c.png" becomes "a+b%2Fc.png".
                final String image = URLEncoder.encode(this.User.Image.path, "UTF-8");
                // The host comes from the system property epicktips.thumbs, falling back to a
                // fixed default when the property is unset.
                url = String.format("%s/timthumb.php?src=%s&amp;w=192&amp;h=192", System.getProperty("epicktips.thumbs", "http://sportsbets.example"), image);

            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this branch is not expected to run; if it did,
                // the error is logged and url stays null.
                Log.e(TAG, "[TipsterView.avatarUrl]", e);
            }
        }

        return url;
    }

    public String picks() {
        // Returns the pick count as the raw string; Tip must be non-null.
        return Tip.npicks;
    }

    @NonNull
    public String statsUrl() {
        // Builds the link from username(), so User must be set here as well.
        return "http://sportsbets.example/tipster/" + username() + "/stats";
    }

    public String units() {
        // Raw units string from Tip, returned without parsing; Tip must be non-null.
        return Tip.uds;
    }

    @NonNull
    public Double yield() {
        // Double.valueOf parses the string, so "12.5" gives 12.5; a null yield throws
        // NullPointerException and non-numeric text throws NumberFormatException, so callers need
        // Tip set with a numeric yield.
        return Double.valueOf(this.Tip.yield);
    }

    public boolean isOk() {
        return true;
    }

    public class UserObject {
        public String id;
        public String name;
        public String username;
        public String type;
        public String bio;
        public String website;
        public String twitter;
        public String facebook;
        public String telegram;
        public String password;
        public String tipster;
        public String staked;
        public String pickies;
        public String pickies_bank;
        public String visits;
        public String unidades;
        public String description;
        public String timezone;
        public String country_id;
        public String mobile;
        public String apikey;
        public String device_id;
        public String platform;
        public String role_id;
        public String email;
        public String ban;
        public String last_login;
        public String login_row;
        public String activation_key;
        public String image;
        public String status;
        public String created;
        public String created_by;
        public String updated;
        public String updated_by;
        public String text;
        public List<PremiumObject> Premium;
        /**
         * Of the nested user data, avatarUrl reads only this image's path.
         */
        public ImageObject Image;

        public class PremiumObject {
            public String user_id;
            public String tipster_id;

        }

        public class ImageObject {
            public String id;
            public String user_id;
            public String path;
            public String slug;
            public String mime_type;
            public String album_id;
            public String title;
            public String created;
            public String modified;

        }
    }

    /**
     * Statistics kept as strings; picks, units and yield read npicks, uds and yield from here.
     */
    public class TipObject {
        public String id;
        public String user_id;
        public String npicks;
        public String staked;
        public String acertadas;
        public String falladas;
        public String nulas;
        public String pendientes;
        public String uds;
        public String acierto;
        public String yield;

    }
}
