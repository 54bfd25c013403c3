/*
 * Tests the rules the SDK builds on, one unit at a time: how init and the SDK app callback turn
 * the server's app record into answers, how app properties parse, how analytics names are cleaned,
 * how long the ad wait lasts, and the ticket floor. Records are made from small JSON strings by
 * app(), and each test starts from freshProcess.
 */
package reward;

import static example.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zensatia.rewardevent.control.model.SdkApp;

import net.ResultStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import example.Harness;
import settings.EventSettings;

/** The rules the SDK rests on: init's answer order, app properties, event names, ad wait, tickets. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Harness.freshProcess();
    }

    private static SdkApp app(String code, String key, String value) {
        // A null key gives an empty properties array; for instance app("422", "EVENT_ENABLED",
        // "0") parses {"code":"422","properties":[{"key":"EVENT_ENABLED","value":"0"}]}.
        String props = key == null ? "" : "{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}";
        return new Gson().fromJson("{" + (code == null ? "" : "\"code\":\"" + code + "\",")
                + "\"properties\":[" + props + "]}", SdkApp.class);
    }

    @Test
    public void sdkAppCallbackAnswersDisabledThenRegionThenSuccess() {
        List<String> got = new ArrayList<>();
        // No server runs here, so init first answers the server error; the later answers from the
        // SDK app callback reach this same list, though that callback is built with null.
        RewardSdk.init(ctx, null, (ok, err) -> got.add(ok + ":" + err));
        waitFor(() -> !got.isEmpty());
        assertEquals("false:ERR_SERVER(getSdkApp)", got.remove(0));

        SdkAppCallback callback = new SdkAppCallback(null);
        SdkApp regionAndDisabled = app("422", "EVENT_ENABLED", "0");
        // Disabled is checked before region: code 422 with events off answers ERR_DISABLED, yet
        // the record is still stored.
        callback.onResult(regionAndDisabled, ResultStatus.SUCCESS);
        assertSame(regionAndDisabled, RewardSdk.sdkApp);
        // Events on with 422 gives ERR_REGION, no record gives ERR_SERVER, and code 200 with
        // events on succeeds.
        callback.onResult(app("422", "EVENT_ENABLED", "1"), ResultStatus.SUCCESS);
        callback.onResult(null, ResultStatus.SUCCESS);
        callback.onResult(app("200", "EVENT_ENABLED", "1"), ResultStatus.SUCCESS);
        assertEquals(List.of("false:ERR_DISABLED", "false:ERR_REGION", "false:ERR_SERVER(getSdkApp)", "true:null"), got);
    }

    @Test
    public void sdkAppPropertiesReadStrictly() {
        // Only the exact string 1 enables events; true, a leading space or a missing property do
        // not.
        assertTrue(app(null, "EVENT_ENABLED", "1").isEventEnabled());
        assertFalse(app(null, "EVENT_ENABLED", "true").isEventEnabled());
        assertFalse(app(null, "EVENT_ENABLED", " 1").isEventEnabled());
        assertFalse(app(null, null, null).isEventEnabled());

        // The duration must be a whole number; a decimal, a missing property or no property list
        // at all gives 0.
        assertEquals(60, app(null, "COUPANG_AD_DURATION", "60").getCoupangAdDuration());
        assertEquals(0, app(null, null, null).getCoupangAdDuration());
        assertEquals(0, app(null, "COUPANG_AD_DURATION", "1.5").getCoupangAdDuration());
        assertEquals(0, new SdkApp().getCoupangAdDuration());

        // Only code 422 blocks the region; any other code or none allows it.
        assertFalse(app("422", null, null).isRegionAllowed());
        assertTrue(app("500", null, null).isRegionAllowed());
        assertTrue(app(null, null, null).isRegionAllowed());
    }

    @Test
    public void eventNamesAreCleanedPrefixedAndCut() {
        EventLogger.setEnabled(true);
        // box-open loses its hyphen and gains the prefix; gift_a.b c keeps its existing prefix
        // once; my gift_ keeps its underscore; the long name is cut to 40 characters, the
        // 5-character prefix plus 35; and 응모-! logs nothing.
        EventLogger.logEvent(ctx, "box-open");
        EventLogger.logEvent(ctx, "gift_a.b c");
        EventLogger.logEvent(ctx, "my gift_");
        EventLogger.logEvent(ctx, "x123456789012345678901234567890123456789012345");
        EventLogger.logEvent(ctx, "응모-!");
        EventLogger.setEnabled(false);
        // Nothing is logged while disabled.
        EventLogger.logEvent(ctx, "box");
        List<String> logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg)
                .collect(Collectors.toList());
        assertEquals(List.of("logEvent: gift_boxopen", "logEvent: gift_abc", "logEvent: gift_mygift_",
                "logEvent: gift_x1234567890123456789012345678901234"), logged);
    }

    @Test
    public void coupangWaitCountsDownFromLastClickAndNeverGoesNegative() {
        // A 60-second wait with the last click 30 seconds ago leaves between 29 and 30 seconds in
        // milliseconds; the lower bound allows for time passing during the test.
        RewardSdk.sdkApp = app("200", "COUPANG_AD_DURATION", "60");
        android.content.SharedPreferences sp = ctx.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE);
        sp.edit().putLong("COUPANG_CLICK_TIME", System.currentTimeMillis() - 30_000).commit();
        long left = AdConfig.getCoupangRemainingTime(ctx);
        assertTrue(String.valueOf(left), left > 29_000 && left <= 30_000);

        // A click 600 seconds ago, well past the 60-second wait, gives 0 rather than a negative
        // value.
        sp.edit().putLong("COUPANG_CLICK_TIME", System.currentTimeMillis() - 600_000).commit();
        assertEquals(0, AdConfig.getCoupangRemainingTime(ctx));
    }

    @Test
    public void ticketsNeverGoBelowZero() {
        EventSettings.addTickets(ctx, 2);
        // 2 minus 5 is clamped to 0, so adding 1 then gives 1, not -2.
        EventSettings.addTickets(ctx, -5);
        assertEquals(0, EventSettings.getTicketCount(ctx));
        EventSettings.addTickets(ctx, 1);
        assertEquals(1, EventSettings.getTicketCount(ctx));
    }
}
