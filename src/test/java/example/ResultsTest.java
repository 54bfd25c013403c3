/*
 * Opens the finished quizzes from the event sheet and checks their result sheets: the read mark on
 * the card, a page with question, entry numbers, dates, answer, commentary and winners, its return
 * after the activity is recreated, and the phone lookup overlays. Each test starts from a fresh
 * SDK state with the server running, then goes host, sheet, list and finished card through the
 * Sheets helpers and result, each of which waits until its views are filled. The tall screen
 * qualifier gives the lists room to lay out every row the tests read.
 */
package example;

import static example.Harness.texts;
import static example.Harness.waitFor;
import static example.Sheets.frag;
import static example.Sheets.text;
import static example.Sheets.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zensatia.rewardevent.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;

import dialog.sheet.QuizFinishDialog;
import settings.EventSettings;
import velsavik.ui.QuizFinishPagerAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ResultsTest {

    /**
     * One hour in milliseconds, used to rebuild the expected dates.
     */
    private static final long HOUR = 3_600_000L;
    private HttpServer server;
    /**
     * Taken before the server starts, as the base for the dates the result page is expected to
     * show.
     */
    private long started;

    @Before
    public void setUp() throws Exception {
        Harness.freshProcess();
        started = System.currentTimeMillis();
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Taps the finished card at position in the list; returns the result sheet once its page is filled. */
    private static DialogFragment result(ExampleHostActivity host, RecyclerView list, int position) {
        Sheets.row(list, position).findViewById(R.id.cardView).performClick();
        waitFor(() -> frag(host, QuizFinishDialog.class) != null);
        DialogFragment result = frag(host, QuizFinishDialog.class);
        // The scroll view turns VISIBLE only once the page is filled, so waiting on it and then
        // idling once more leaves no pending updates for the checks.
        waitFor(() -> view(result, R.id.main_weather_scroll).getVisibility() == View.VISIBLE);
        Harness.idle();
        return result;
    }

    private static void ask(DialogFragment result, String phone) {
        ((EditText) view(result, R.id.search_phone)).setText(phone);
        // Tapping the ask row sends the typed number for a lookup; the answer comes back later as
        // a success or fail overlay.
        view(result, R.id.ask_container).performClick();
    }

    @Test
    public void aFinishedCardIsMarkedReadAndOpensItsResult() {
        ExampleHostActivity host = Sheets.host();
        RecyclerView list = Sheets.list(Sheets.open(host));
        // Position 2 is the finished multiple-choice quiz with id q-finish-select.
        DialogFragment result = result(host, list, 2);

        // Opening a card records its id in the EVENT_READ map, and its list icon changes to the
        // dot drawable.
        assertTrue(EventSettings.loadMap(host, "EVENT_READ").containsKey("q-finish-select"));
        assertEquals(R.drawable.icon_list_dot,
                shadowOf(((ImageView) Sheets.row(list, 2).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        View page = view(result, R.id.main_weather_scroll);
        assertEquals("한글을 창제한 왕은?", text(page, R.id.title));
        // 8 of 12 is 66.7 percent and shows as 66, so the fraction is cut, not rounded.
        assertEquals("12", text(page, R.id.users_enter_count_2));
        assertEquals("66", text(page, R.id.percent_2)); // 8 of 12 entries are correct
        SimpleDateFormat day = new SimpleDateFormat("M/dd");
        // The end date is two days and the release date one day before the test began, in
        // month/day form; using the same formatter keeps the expectation in the default locale and
        // time zone.
        assertEquals(day.format(started - 48 * HOUR), text(page, R.id.untilTextView));
        assertEquals(day.format(started - 24 * HOUR), text(page, R.id.releaseTextView));
        assertEquals("(3) 세종", text(page, R.id.solution));

        // Tapping the commentary button opens the commentary and changes the button's label.
        view(result, R.id.comment_btn_container).performClick();
        assertEquals(View.VISIBLE, view(result, R.id.comment_container).getVisibility());
        assertEquals(host.getString(R.string.view_commentary2), text(page, R.id.comment_btn_txt));
        assertEquals("세종대왕은 1443년 훈민정음을 창제하고 1446년에 반포했습니다.", text(page, R.id.comment));

        // winners per prize; a long nickname is cut to 4 + "⋯", a bad one masked after its first character
        assertEquals(Arrays.asList("1등", "태블릿 PC", "1명", "행운의주⋯", "010****5678",
                "2등", "치킨 기프티콘", "2명", "한글사랑", "010****4444", "티켓부자", "010****0123",
                "3등", "아이스크림 기프티콘", "3명", "목성탐사대", "010****7890", "바***", "010****6666", "훈민정음", "010****2345"),
                texts(view(result, R.id.prizeAndWinnerView)));
        // Phone numbers show with their middle four digits starred; each prize row's background is
        // a GradientDrawable, and only the first row, the top prize, uses first_winner_bg.
        RecyclerView prizes = view(result, R.id.prizeAndWinnerView);
        int first = host.getResources().getColor(R.color.first_winner_bg);
        int others = host.getResources().getColor(R.color.others_winner_bg);
        for (int i = 0; i < 3; i++) {
            View row = Sheets.row(prizes, i).findViewById(R.id.winner_container);
            assertEquals(i == 0 ? first : others, ((GradientDrawable) row.getBackground()).getColor().getDefaultColor());
        }
    }

    @Test
    public void aResultSheetComesBackWithItsQuizWhenTheActivityIsRecreated() {
        // The controller is kept so the same activity can be recreated.
        ActivityController<ExampleHostActivity> controller = Sheets.started();
        ExampleHostActivity host = controller.get();
        result(host, Sheets.list(Sheets.open(host)), 2);

        // Recreating rebuilds the activity; the result sheet comes back through the fragment
        // manager under its tag and fills its page again.
        ExampleHostActivity again = controller.recreate().get();
        DialogFragment result = frag(again, QuizFinishDialog.class);
        waitFor(() -> view(result, R.id.main_weather_scroll).getVisibility() == View.VISIBLE);
        assertEquals("한글을 창제한 왕은?", text(view(result, R.id.main_weather_scroll), R.id.title));

        // a page loaded alone, ahead of the others, still gives its detail
        QuizFinishPagerAdapter pages = new QuizFinishPagerAdapter(again,
                new String[]{"q-finish-select", "q-finish-ox", "q-finish-short"}, (p, s) -> { }, (r, s) -> { });
        // The two callbacks do nothing; only position 2 is instantiated, with no earlier pages
        // loaded, and its detail must still arrive with the matching id.
        pages.instantiateItem(new FrameLayout(again), 2);
        waitFor(() -> pages.getDetail(2) != null);
        assertEquals("q-finish-short", pages.getDetail(2).quizDetail._id);
    }

    @Test
    public void aPhoneLookupShowsWinOrLossAndTheOverlayCloses() {
        ExampleHostActivity host = Sheets.host();
        DialogFragment result = result(host, Sheets.list(Sheets.open(host)), 2);
        View success = view(result, R.id.success);
        View fail = view(result, R.id.fail);
        View dimming = view(result, R.id.result_dimming);

        // focusing the phone field again and again makes room for the ask row only once
        EditText phone = view(result, R.id.search_phone);
        View space = view(result, R.id.space);
        // The spacer's starting height, which must be the same after two rounds of gaining and
        // losing focus.
        int height = space.getLayoutParams().height;
        for (int i = 0; i < 2; i++) {
            phone.requestFocus();
            phone.clearFocus();
        }
        assertEquals(height, space.getLayoutParams().height);

        ((EditText) view(result, R.id.search_phone)).setText("0101234567");
        // Ten digits keep the ask row disabled; eleven enable it.
        assertFalse(view(result, R.id.ask_container).isEnabled());
        ask(result, "01012345678");
        assertTrue(view(result, R.id.ask_container).isEnabled());
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        // A winning number shows its rank in the message and dims the page behind it.
        assertEquals("축하합니다! 01012345678 번호로 1등에 당첨되었습니다.", text(success, R.id.success_txt_line1));
        assertEquals(View.VISIBLE, dimming.getVisibility());
        // Advancing the looper clock four seconds runs the delayed close, hiding both the overlay
        // and the dimming without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, success.getVisibility());
        assertEquals(View.GONE, dimming.getVisibility());

        ask(result, "01023456789");
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals("01023456789", text(fail, R.id.fail_phone));
        // A losing result stays until the dimmed area is tapped, which closes both.
        dimming.performClick();
        assertEquals(View.GONE, fail.getVisibility());
        assertEquals(View.GONE, dimming.getVisibility());
    }

    @Test
    public void aOnePrizeOxResultShowsXWithoutRankAndTheShortWinMessage() {
        ExampleHostActivity host = Sheets.host();
        // Position 3 is a true-or-false quiz with a single prize.
        DialogFragment result = result(host, Sheets.list(Sheets.open(host)), 3);
        View page = view(result, R.id.main_weather_scroll);
        assertEquals("펭귄은 하늘을 날 수 있다?", text(page, R.id.title));
        assertEquals("X", text(page, R.id.solution));
        // With one prize the row has no rank label, and the win message below leaves the rank out
        // too.
        assertEquals(Arrays.asList("펭귄 인형", "1명", "남극탐험가", "010****4444"), texts(view(result, R.id.prizeAndWinnerView)));

        ask(result, "01033334444");
        View success = view(result, R.id.success);
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals("축하합니다! 01033334444 번호로 당첨되었습니다.", text(success, R.id.success_txt_line1));
    }
}
