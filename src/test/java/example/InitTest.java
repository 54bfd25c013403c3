/*
 * Checks the SDK as a host app meets it: init against the server, its cached answer and kept first
 * init time, error answers, the gift icon and its ticket badge, host rewards, and analytics logged
 * on icon taps. Every test starts from freshProcess; where it needs a server it starts one, and
 * tearDown stops it. One test runs without a server on purpose to get the server error. Analytics
 * are read back from Robolectric's captured log under the analytics tag.
 */
package example;

import static example.Harness.idle;
import static example.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.buzzvil.buzzad.benefit.BuzzAdBenefit;
import com.sun.net.httpserver.HttpServer;
import com.zensatia.rewardevent.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import reward.EventLogger;
import reward.RewardSdk;
import settings.EventSettings;

/** Init, the gift icon, tickets from the host and analytics, as the example host app joins them. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * Null when a test runs without a server, so tearDown has nothing to stop.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        Harness.freshProcess();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * Returns once init has answered either way, unlike waiting for the icon, so it also serves
     * the failure cases.
     */
    private ExampleHostActivity host() {
        ExampleHostActivity a = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        waitFor(() -> a.initResult != null);
        return a;
    }

    /**
     * The SDK's shared preferences file, read to check stored values such as INIT_TIME.
     */
    private static SharedPreferences prefs(ExampleHostActivity a) {
        return a.getSharedPreferences("VelsaVik", 0);
    }

    /**
     * Each entry is a message such as "logEvent: gift_abc", in the order the events were logged.
     */
    private static List<String> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static View badge(ExampleHostActivity a) {
        return a.iconView.findViewById(R.id.ticketsContainer);
    }

    private static String badgeText(ExampleHostActivity a) {
        return ((TextView) a.iconView.findViewById(R.id.prize_count)).getText().toString();
    }

    @Test
    public void initSucceedsAgainstServerAndIsCachedAfterwards() throws Exception {
        // A fixed device id makes the expected user id known: the id, an underscore, then the
        // package name.
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        server = Harness.startServer();
        ExampleHostActivity a = host();

        assertEquals("success", a.initResult);
        assertTrue(RewardSdk.sdkApp.isEventEnabled());
        assertEquals("a1b2c3_" + a.getPackageName(), BuzzAdBenefit.getUserProfile().getUserId());
        // The first successful init stores its time in milliseconds, so it must be set and not in
        // the future.
        long initTime = prefs(a).getLong("INIT_TIME", 0);
        assertTrue(initTime > 0 && initTime <= System.currentTimeMillis());

        List<String> answers = new ArrayList<>();
        // With the server stopped, a repeat init in the same process must still answer true, and
        // at once, since no wait comes before the check.
        server.stop(0);
        RewardSdk.init(a, ExampleHostActivity.PACKAGE_NAMES, (ok, err) -> answers.add(ok + ":" + err));
        assertEquals(List.of("true:null"), answers);

        // A new process inits again and keeps the first INIT_TIME.
        server = Harness.startServer();
        // Clearing the static state forces a real request to the restarted server.
        Harness.freshProcess();
        // The pause moves the clock on, so an INIT_TIME rewritten by this init would differ from
        // the stored one.
        Thread.sleep(5);
        answers.clear();
        // A null package list is accepted.
        RewardSdk.init(a, null, (ok, err) -> answers.add(ok + ":" + err));
        waitFor(() -> !answers.isEmpty());
        assertEquals(List.of("true:null"), answers);
        assertEquals(initTime, prefs(a).getLong("INIT_TIME", 0));
    }

    @Test
    public void initReportsServerAndRegionErrorsAndKeepsIconHidden() throws Exception {
        // No server is running yet, so the request fails and the error names the failing call.
        ExampleHostActivity a = host();
        assertEquals("ERR_SERVER(getSdkApp)", a.initResult);

        server = Harness.startServer();
        Locale saved = Locale.getDefault();
        try {
            // With a Japanese default locale the answer becomes a region error; the old locale is
            // put back even if setup throws, so later tests keep theirs.
            Locale.setDefault(Locale.JAPAN);
            a = host();
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals("ERR_REGION", a.initResult);
        // Idling runs anything init posted; the icon must still stay INVISIBLE because showIcon is
        // posted only on success.
        idle();
        assertEquals(View.INVISIBLE, a.iconView.getVisibility());
        assertFalse(a.rewardSdk.isShowing());
    }

    @Test
    public void giftIconShowsAfterInitWithBadgeAndHides() throws Exception {
        server = Harness.startServer();
        ExampleHostActivity a = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        waitFor(() -> a.iconView.getVisibility() == View.VISIBLE);
        assertTrue(a.rewardSdk.isShowing());
        // With zero tickets the badge is GONE rather than showing 0.
        assertEquals(View.GONE, badge(a).getVisibility());

        // Two tickets added through settings show as 2; three more from the host make 5, and
        // taking away 5 brings the count to 0 and hides the badge.
        EventSettings.addTickets(a, 2);
        idle();
        assertEquals(View.VISIBLE, badge(a).getVisibility());
        assertEquals("2", badgeText(a));
        a.grantTickets(3);
        idle();
        assertEquals("5", badgeText(a));
        EventSettings.addTickets(a, -5);
        idle();
        assertEquals(View.GONE, badge(a).getVisibility());

        // a detached icon is not updated; attached again, it shows the count and follows it
        ViewGroup screen = (ViewGroup) a.iconView.getParent();
        // Once removed from its parent the icon no longer follows the count, so adding 4 leaves
        // the badge hidden.
        screen.removeView(a.iconView);
        EventSettings.addTickets(a, 4);
        idle();
        assertEquals(View.GONE, badge(a).getVisibility());
        screen.addView(a.iconView);
        // Attaching again shows the current count at once, without idling, and later changes are
        // followed again.
        assertEquals("4", badgeText(a));
        EventSettings.addTickets(a, -4);
        idle();
        assertEquals(View.GONE, badge(a).getVisibility());

        a.rewardSdk.hideIcon();
        assertEquals(View.INVISIBLE, a.iconView.getVisibility());
        assertFalse(a.rewardSdk.isShowing());

        // A hide date equal to today in yyyyMMdd form, by the default clock and time zone, makes
        // showIcon do nothing.
        prefs(a).edit().putString("BTN_HIDE_DATE", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
        a.rewardSdk.showIcon(a);
        assertEquals(View.INVISIBLE, a.iconView.getVisibility());
        assertFalse(a.rewardSdk.isShowing());
    }

    @Test
    public void hostRewardAddsTicketsWithToastAndEvent() throws Exception {
        server = Harness.startServer();
        ExampleHostActivity a = host();
        // The count is checked right after the call with no idle, so the tickets are stored
        // synchronously.
        a.grantTickets(3);
        assertEquals(3, EventSettings.getTicketCount(a));
        assertEquals("응모권이 지급되었습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(events().contains("logEvent: gift_app_coupon"));
    }

    @Test
    public void iconClickLogsCleanedBoxOpenEventOnlyWhileEnabled() throws Exception {
        server = Harness.startServer();
        ExampleHostActivity a = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        waitFor(() -> a.rewardSdk.isShowing());
        // The expected name is gift_boxopen_ plus the package name with its dots removed, cut to
        // 40 characters; a package a.b.c would give gift_boxopen_abc.
        String name = ("gift_boxopen_" + a.getPackageName()).replace(".", "");
        String expected = "logEvent: " + name.substring(0, Math.min(40, name.length()));

        a.iconView.performClick();
        idle();
        // Exactly one event is expected, so showing the icon logged nothing.
        assertEquals(List.of(expected), events());

        // With logging disabled a second tap adds nothing, so the list still holds only the first
        // event.
        EventLogger.setEnabled(false);
        a.iconView.performClick();
        idle();
        assertEquals(List.of(expected), events());
    }
}
