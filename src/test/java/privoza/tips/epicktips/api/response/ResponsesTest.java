/*
 * Checks the isOk rules of the response classes as Gson parses them, plus Tip.icon. Login needs an
 * apikey, and the index responses need their list present without null items. A status of ko fails
 * any of them, while a missing status does not.
 */
package privoza.tips.epicktips.api.response;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import org.junit.Test;

import privoza.tips.epicktips.R;
import privoza.tips.epicktips.data.Tip;

public class ResponsesTest {
    private final Gson gson = new Gson();

    private boolean ok(String json, Class<? extends Response> type) {
        return gson.fromJson(json, type).isOk();
    }

    @Test
    public void loginNeedsAnApikeyAndNoKo() {
        assertTrue(ok("{'apikey': 'k'}", Login.class));
        assertFalse(ok("{'status': 'ko', 'apikey': 'k'}", Login.class));
        assertFalse(ok("{'status': 'ok'}", Login.class));
    }

    @Test
    public void listsNeedTheListWithoutNullItemsAndNoKo() {
        assertTrue(ok("{'status': 'ok', 'tips': []}", TipIndex.class));
        assertFalse(ok("{'status': 'ok'}", TipIndex.class));
        assertFalse(ok("{'status': 'ko', 'tips': [{}]}", TipIndex.class));
        assertFalse(ok("{'tips': [{}, null]}", TipIndex.class));
        // A list of one empty object passes, because only null items fail.
        assertTrue(ok("{'notices': [{}]}", NoticeIndex.class));
        assertFalse(ok("{'notices': [null]}", NoticeIndex.class));
        assertFalse(ok("{'status': 'ko', 'notices': []}", NoticeIndex.class));
        assertTrue(ok("{'tipsters': [{}]}", TipsterIndex.class));
        assertFalse(ok("{'tipsters': [{}, null]}", TipsterIndex.class));
        assertFalse(ok("{'status': 'ok'}", TipsterIndex.class));
    }

    @Test
    public void tipIconsMapKnownSportsOnly() {
        assertEquals(R.drawable.ic_ice_hockey, gson.fromJson("{'Sport': {'icon': 'ice-hockey'}}", Tip.class).icon());
        // A sport without a mapped icon, and a tip with no Sport at all, both give 0.
        assertEquals(0, gson.fromJson("{'Sport': {'icon': 'chess'}}", Tip.class).icon());
        assertEquals(0, gson.fromJson("{}", Tip.class).icon());
    }
}
