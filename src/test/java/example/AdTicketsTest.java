/*
 * Robolectric tests of the sheet's bonus ad rows, run against a local test server. Each test
 * starts from fresh process state with its own server, builds a host activity, opens the sheet and
 * clicks the text banner inside a row's ad container. The tests check that clicks add tickets,
 * that the first slot stores its click time and shows a countdown overlay, and that the countdown
 * shows minutes, then seconds, and hides at zero. They also check that the countdown stops once
 * the sheet is closed. tearDown closes any sheet still open before it stops the server.
 */
package example;

import static example.Harness.waitFor;
import static example.Sheets.row;
import static example.Sheets.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zensatia.rewardevent.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import dialog.sheet.QuizListDialog;
import settings.EventSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AdTicketsTest {

    private HttpServer server;
    private ExampleHostActivity host;

    @Before
    public void setUp() throws Exception {
        Harness.freshProcess();
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        // a closed sheet pauses its ads, so no countdown thread outlives the test
        DialogFragment sheet = host == null ? null : Sheets.frag(host, QuizListDialog.class);
        // The sheet is already gone when a test closed it itself or never made a host. idle lets
        // the dismissal run before the server stops.
        if (sheet != null) {
            sheet.dismissAllowingStateLoss();
            Harness.idle();
        }
        server.stop(0);
    }

    /** The bonus rows of the opened sheet: 0 is the host's Coupang slot, 1 its Buzzvil slot. */
    private static RecyclerView ads(ExampleHostActivity host) {
        return view(Sheets.open(host), R.id.advertisementRecyclerView);
    }

    /**
     * The ad container must hold exactly one TextView, and clicks go to that view rather than to
     * the row.
     */
    private static View banner(View row) {
        ViewGroup avc = row.findViewById(R.id.avc);
        assertEquals(1, avc.getChildCount());
        assertTrue(avc.getChildAt(0) instanceof TextView);
        return avc.getChildAt(0);
    }

    @Test
    public void adClicksEarnTicketsAndCoupangStartsTheWait() {
        host = Sheets.host();
        RecyclerView ads = ads(host);
        // Taken before the clicks so that later checks read the same row view.
        View coupang = row(ads, 0);

        banner(row(ads, 1)).performClick();
        // The second slot's click adds the first ticket and logs its analytics event, which is
        // read back through ShadowLog.
        assertEquals(1, EventSettings.getTicketCount(host));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg)
                .collect(Collectors.toList()).contains("logEvent: gift_buzzvil_coupon"));

        // before and the later clock read bound the stored click time to the moment of the click;
        // 0 means nothing was stored.
        long before = System.currentTimeMillis();
        banner(coupang).performClick();
        assertEquals(2, EventSettings.getTicketCount(host));
        long clicked = Sheets.prefs(host).getLong("COUPANG_CLICK_TIME", 0);
        assertTrue(clicked >= before && clicked <= System.currentTimeMillis());
        // The overlay appears asynchronously after the click, hence the wait.
        waitFor(() -> coupang.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        // the stand-in's wait is 60 s, so the first tick shows 59.x s rounded down
        TextView left = coupang.findViewById(R.id.leftTimeTextView);
        assertTrue(left.getText().toString().endsWith(host.getString(R.string.sec_left)));

        // closing the sheet pauses the ads: the countdown stops ticking
        Sheets.view(Sheets.frag(host, QuizListDialog.class), R.id.exitButtonContainer).performClick();
        Harness.idle();
        // The text is blanked and the test waits 1.5 s, so any writer still ticking would show up
        // as new text.
        left.setText("");
        long later = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals("", left.getText().toString());
    }

    @Test
    public void countdownShowsMinutesThenSecondsAndHidesAtZero() {
        host = Sheets.host();
        // a click time ahead of now leaves more than the 60 s wait: 90 s
        Sheets.prefs(host).edit().putLong("COUPANG_CLICK_TIME", System.currentTimeMillis() + 30_000).commit();
        View coupang = row(ads(host), 0);
        View overlay = coupang.findViewById(R.id.emptyLayout);
        TextView left = coupang.findViewById(R.id.leftTimeTextView);
        String min = host.getString(R.string.min_left);
        waitFor(() -> left.getText().toString().endsWith(min));
        // 90 s left is shown in whole minutes: 90 / 60 = 1.
        assertEquals("1" + min, left.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // A click 57.5 s ago leaves 2.5 s of the 60 s wait, so the text switches to seconds and
        // then runs out.
        Sheets.prefs(host).edit().putLong("COUPANG_CLICK_TIME", System.currentTimeMillis() - 57_500).commit();
        String sec = host.getString(R.string.sec_left);
        waitFor(() -> left.getText().toString().endsWith(sec));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // At zero the overlay hides, and the last text reads 0 seconds.
        assertEquals("0" + sec, left.getText().toString());
    }
}
