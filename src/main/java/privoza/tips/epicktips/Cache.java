/*
 * Keeps the latest network data in memory: four lists that expire 30 seconds after their last
 * update, and three string-to-string maps filled from JSON objects that never expire. Callers
 * store lists with the update methods and read them back through the getters, which return copies,
 * or null when the data is stale or empty. The set methods replace each map as a whole.
 */
package privoza.tips.epicktips;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import privoza.tips.epicktips.data.Notice;
import privoza.tips.epicktips.data.Tip;
import privoza.tips.epicktips.data.Tipster;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Кеш для данных с сети
 */
class Cache {
    /**
     * Lifetime of each cached list in milliseconds: 30 * 1000 = 30000 ms, or 30 seconds.
     */
    private long TIMEOUT = 30 * 1000;

    @Nullable
    private List<Notice> notices = null;
    /**
     * Long.MIN_VALUE until the first update; the subtraction in the getter then overflows to a
     * negative number, so at that point a miss is reported by the null-list check.
     */
    private long timestampForNotices = Long.MIN_VALUE;

    @Nullable
    private List<Tip> tips = null;
    private long timestampForTips = Long.MIN_VALUE;

    @Nullable
    private List<Tipster> freeTipsters = null;
    private long timestampForFreeTipsters = Long.MIN_VALUE;

    @Nullable
    private List<Tipster> premiumTipsters = null;
    private long timestampForPremiumTipsters = Long.MIN_VALUE;

    private Map<String, String> bookies = Maps.newHashMap();
    private Map<String, String> countries = Maps.newHashMap();
    private Map<String, String> sports = Maps.newHashMap();

    public Cache() {
        super();
    }

    /*******************/
    /* Getters/Setters */
    /*******************/

    @Nullable
    public List<Notice> getNotices() {
        // A list counts as missing when 30 seconds have passed since updateNotices or when it is
        // null or empty. For example, after an update at time t, a read at t + 29999 ms gets a
        // copy, but a read at t + 30000 ms clears the field and returns null. Fresh data comes
        // back as a new list so callers cannot change the cached one.
        if ((System.currentTimeMillis() - timestampForNotices >= TIMEOUT) || (notices == null || notices.size() <= 0)) {
            notices = null;
        } else {
            return Lists.newArrayList(notices);
        }

        return notices;
    }

    @Nullable
    public List<Tip> getTips() {
        if ((System.currentTimeMillis() - timestampForTips >= TIMEOUT) || (tips == null || tips.size() <= 0)) {
            tips = null;
        } else {
            return Lists.newArrayList(tips);
        }

        return tips;
    }

    /**
     * Clears only the list and leaves the timestamp alone; getTips then returns null until the
     * next updateTips, however little time has passed.
     */
    public void invalidateTips() {
        tips = null;
    }

    @Nullable
    public List<Tipster> getFreeTipsters() {
        if ((System.currentTimeMillis() - timestampForFreeTipsters >= TIMEOUT) || (freeTipsters == null || freeTipsters.size() <= 0)) {
            freeTipsters = null;
        } else {
            return Lists.newArrayList(freeTipsters);
        }

        return freeTipsters;
    }

    @Nullable
    public List<Tipster> getPremiumTipsters() {
        if ((System.currentTimeMillis() - timestampForPremiumTipsters >= TIMEOUT) || (premiumTipsters == null || premiumTipsters.size() <= 0)) {
            premiumTipsters = null;
        } else {
            return Lists.newArrayList(premiumTipsters);
        }

        return premiumTipsters;
    }

    public void updateNotices(@NonNull List<Notice> items) {
        // The input is copied so later changes to the caller's list do not reach the cache, and
        // the new timestamp restarts the 30-second lifetime.
        notices = Lists.newArrayList(items);
        timestampForNotices = System.currentTimeMillis();
    }

    public void updateTips(@NonNull List<Tip> items) {
        tips = Lists.newArrayList(items);
        timestampForTips = System.currentTimeMillis();
    }

    public void updateFreeTipsters(@NonNull List<Tipster> items) {
        freeTipsters = Lists.newArrayList(items);
        timestampForFreeTipsters = System.currentTimeMillis();
    }

    public void updatePremiumTipsters(@NonNull List<Tipster> items) {
        premiumTipsters = Lists.newArrayList(items);
        timestampForPremiumTipsters = System.currentTimeMillis();
    }

    @NonNull
    public Map<String, String> getBookies() {
        return Maps.newHashMap(bookies);
    }

    @NonNull
    public Map<String, String> getCountries() {
        return Maps.newHashMap(countries);
    }

    @NonNull
    public Map<String, String> getSports() {
        return Maps.newHashMap(sports);
    }

    public void setBookies(@NonNull String json) throws JSONException {
        // Parsing runs before the old map is replaced, so text that is not a JSON object leaves
        // the previous bookies untouched; each top-level key maps to its value read as a string.
        JSONObject jsonObject = new JSONObject(json);
        bookies = Maps.newHashMap();
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            bookies.put(key, jsonObject.getString(key));
        }
    }

    public void setCountries(@NonNull String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        countries = Maps.newHashMap();
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            countries.put(key, jsonObject.getString(key));
        }
    }

    public void setSports(@NonNull String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        sports = Maps.newHashMap();
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            sports.put(key, jsonObject.getString(key));
        }
    }
}
