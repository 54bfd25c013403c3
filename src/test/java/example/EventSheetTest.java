/*
 * Robolectric tests of the quiz sheet and its full quiz list, run against a local test server. The
 * sheet tests read the ticket count, the open quizzes with their prize rows and guide popup, the
 * enter button's colour against each quiz's lockCount, and the ad rows. They also check that the
 * count follows rewards only while the sheet is open. The list tests read every card through each,
 * which idles the looper and visits every adapter position, and they check labels, icons, colours,
 * tab filters, order, pull to refresh and a failed reload. One test binds QuizListAdapter and
 * QuizAdapter directly with models parsed by Gson.
 */
package example;

import static example.Harness.texts;
import static example.Harness.waitFor;
import static example.Sheets.row;
import static example.Sheets.text;
import static example.Sheets.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import dialog.sheet.EnterEventSheet;
import dialog.sheet.QuizListDialog;
import settings.EventSettings;
import velsavik.ui.QuizAdapter;
import velsavik.ui.QuizListAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EventSheetTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Harness.freshProcess();
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void iconOpensTheSheetWithTicketsOpenQuizzesPrizesAndAds() {
        ExampleHostActivity host = Sheets.host();
        host.grantTickets(1);
        DialogFragment sheet = Sheets.open(host);
        // Kept so that, after the sheet closes, the test can check it stopped updating.
        TextView count = view(sheet, R.id.ticketCountTextView);
        assertEquals("1", text(view(sheet, R.id.mainContainer), R.id.ticketCountTextView));

        RecyclerView events = view(sheet, R.id.eventRecyclerView);
        View select = row(events, 0);
        View ox = row(events, 1);
        assertEquals("대한민국에서 가장 높은 산은?", text(select, R.id.title));
        assertEquals("바나나는 나무에서 자란다?", text(ox, R.id.title));
        // Each prize row reads as rank, 등, prize name, winner count, 명 and a description.
        assertEquals(Arrays.asList("1", "등", "무선 이어폰", "1", "명", "설명", "2", "등", "편의점 상품권 1만원", "2", "명", "설명",
                "3", "등", "아메리카노 기프티콘", "5", "명", "설명"), texts(select.findViewById(R.id.prizeRecyclerView)));
        // The OX quiz has a single prize, and its row shows no rank texts.
        assertEquals(Arrays.asList("바나나우유 기프티콘", "3", "명", "설명"), texts(ox.findViewById(R.id.prizeRecyclerView)));

        View second = row(select.findViewById(R.id.prizeRecyclerView), 1);
        // The reminder button shows the guide for that rank, and its close button hides it again.
        second.findViewById(R.id.quiz_remind).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.prize_remind_vg).getVisibility());
        assertEquals("2등 경품", text(second, R.id.quiz_guide_txt));
        second.findViewById(R.id.quiz_guide_close).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.prize_remind_vg).getVisibility());

        // one ticket reaches q-open-select's lockCount 1, not q-open-ox's 2
        int white = host.getResources().getColor(R.color.white);
        int disabled = host.getResources().getColor(R.color.enter_disable_txt);
        assertEquals(white, ((TextView) select.findViewById(R.id.requestTitleTextView)).getCurrentTextColor());
        assertEquals(disabled, ((TextView) ox.findViewById(R.id.requestTitleTextView)).getCurrentTextColor());

        // The bonus block is shown with both ad rows.
        assertEquals(View.VISIBLE, view(sheet, R.id.bonusComponent).getVisibility());
        assertEquals(2, ((RecyclerView) view(sheet, R.id.advertisementRecyclerView)).getChildCount());

        view(sheet, R.id.exitButtonContainer).performClick();
        Harness.idle();
        assertNull(Sheets.frag(host, QuizListDialog.class));
        // the closed sheet no longer follows the tickets
        EventSettings.addTickets(host, 1);
        Harness.idle();
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void ticketCountAndEnterButtonFollowARewardWhileTheSheetIsOpen() {
        ExampleHostActivity host = Sheets.host();
        host.grantTickets(1);
        DialogFragment sheet = Sheets.open(host);
        TextView count = view(sheet, R.id.ticketCountTextView);

        // A second ticket reaches the OX quiz's lockCount 2, so its enter title turns white.
        EventSettings.addTickets(host, 1);
        waitFor(() -> count.getText().toString().equals("2"));
        View ox = row(view(sheet, R.id.eventRecyclerView), 1);
        assertEquals(host.getResources().getColor(R.color.white),
                ((TextView) ox.findViewById(R.id.requestTitleTextView)).getCurrentTextColor());
    }

    @Test
    public void listShowsCardsStyledByProgressWithTabsRefreshAndBack() {
        ExampleHostActivity host = Sheets.host();
        DialogFragment sheet = Sheets.open(host);
        // Sheets.list leaves the list shown and the main view hidden.
        RecyclerView list = Sheets.list(sheet);
        assertEquals(View.VISIBLE, view(sheet, R.id.listParent).getVisibility());
        assertEquals(View.GONE, view(sheet, R.id.mainContainer).getVisibility());

        assertEquals(Arrays.asList("진행중", "진행중", "당첨자 발표", "당첨자 발표", "발표 대기", "종료"), cards(list, R.id.progress));
        int n = R.drawable.icon_list_new;
        // Open and published cards share the new icon; waiting and finished cards each get their
        // own.
        assertEquals(Arrays.asList(n, n, n, n, R.drawable.icon_list_wait, R.drawable.icon_list_end), icons(list));
        int open = host.getResources().getColor(R.color.quiz_open_bg);
        // A waiting quiz uses the open background colour.
        assertEquals(Arrays.asList(open, open, host.getResources().getColor(R.color.quiz_publish_bg),
                host.getResources().getColor(R.color.quiz_publish_bg), open, host.getResources().getColor(R.color.quiz_finish_bg)),
                each(list, card -> ((GradientDrawable) card.findViewById(R.id.cardView).getBackground()).getColor().getDefaultColor()));

        // The open tab keeps only the two open cards, and the finish tab keeps the other four.
        view(sheet, R.id.open).performClick();
        assertEquals(Arrays.asList("진행중", "진행중"), cards(list, R.id.progress));
        view(sheet, R.id.finish).performClick();
        assertEquals(Arrays.asList("당첨자 발표", "당첨자 발표", "발표 대기", "종료"), cards(list, R.id.progress));

        // a pull reloads the list from the server, which comes back on the all tab
        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout refresh = view(sheet, R.id.refresh_body);
        // Reflection reaches the layout's listener so that a pull fires without a touch gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // A successful reload installs a new adapter, which is what the wait looks for.
        waitFor(() -> list.getAdapter() != before);
        assertEquals(6, cards(list, R.id.progress).size());

        view(sheet, R.id.listBackImageView).performClick();
        assertEquals(View.GONE, view(sheet, R.id.listParent).getVisibility());
        assertEquals(View.VISIBLE, view(sheet, R.id.mainContainer).getVisibility());
    }

    @Test
    public void listOrdersOpenByNewestStartThenRecentWaitingExpiredByNewestResult() {
        DialogFragment sheet = Sheets.open(Sheets.host());
        RecyclerView list = Sheets.list(sheet);
        assertEquals(Arrays.asList("바나나는 나무에서 자란다?", "대한민국에서 가장 높은 산은?", "한글을 창제한 왕은?",
                "펭귄은 하늘을 날 수 있다?", "태양계에서 가장 큰 행성은?", "훈민정음을 반포한 조선의 임금은? (네 글자)"),
                cards(list, R.id.info));
        // The finish tab keeps the same relative order as the all tab.
        view(sheet, R.id.finish).performClick();
        assertEquals(Arrays.asList("한글을 창제한 왕은?", "펭귄은 하늘을 날 수 있다?", "태양계에서 가장 큰 행성은?",
                "훈민정음을 반포한 조선의 임금은? (네 글자)"), cards(list, R.id.info));
    }

    @Test
    public void aFailedReloadKeepsTheListAndStopsRefreshing() {
        DialogFragment sheet = Sheets.open(Sheets.host());
        RecyclerView list = Sheets.list(sheet);
        server.stop(0);
        SwipeRefreshLayout refresh = view(sheet, R.id.refresh_body);
        // Refreshing is set first, so seeing it false shows that the failed reload cleared it.
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // The six cards loaded earlier stay in the list.
        assertEquals(6, cards(list, R.id.progress).size());
    }

    @Test
    public void aRecycledCardShowsAgainAndANullLockCountNeedsNoTickets() {
        ExampleHostActivity host = Sheets.host();
        Gson gson = new Gson();
        String dates = "\"startDate\":0,\"endDate\":0,\"resultDate\":0";
        // A progress value outside the known ones hides the card.
        QuizModel odd = gson.fromJson("{\"progress\":\"DRAFT\"," + dates + "}", QuizModel.class);
        QuizModel open = gson.fromJson("{\"progress\":\"OPEN\"," + dates + "}", QuizModel.class);
        QuizListAdapter cards = new QuizListAdapter(host, Arrays.asList(odd, open), System.currentTimeMillis(), (m, s) -> { });
        // A bare FrameLayout serves as the parent for inflation.
        QuizListAdapter.QuizViewHolder holder = cards.onCreateViewHolder(new FrameLayout(host), 0);
        cards.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.cardView).getVisibility());
        // Binding an OPEN model into the same holder shows the card again, so bind restores
        // visibility.
        cards.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.cardView).getVisibility());

        DialogFragment sheet = Sheets.open(host);
        RecyclerView events = view(sheet, R.id.eventRecyclerView);
        // No lockCount is given, and this model needs zero tickets: the row shows 0 and the entry
        // sheet opens without any.
        QuizModel free = gson.fromJson("{\"_id\":\"q-open-select\",\"progress\":\"OPEN\",\"totalDrawCount\":\"0\"," + dates + "}", QuizModel.class);
        ((QuizAdapter) events.getAdapter()).setQuizzes(new ArrayList<>(Arrays.asList(free)));
        row(events, 0).findViewById(R.id.requestLayout).performClick();
        Harness.idle();
        assertEquals("0", text(row(events, 0), R.id.needCountTextView));
        assertNotNull(Sheets.frag(host, EnterEventSheet.class));
    }

    private static List<String> cards(RecyclerView list, int id) {
        return each(list, card -> text(card, id));
    }

    private static List<Integer> icons(RecyclerView list) {
        // The drawable's source resource id is read through its Robolectric shadow.
        return each(list, card -> shadowOf(((ImageView) card.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Idles first so that pending adapter changes are laid out, then reads every position the
     * adapter reports.
     */
    private static <T> List<T> each(RecyclerView list, Function<View, T> read) {
        Harness.idle();
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(read.apply(row(list, i)));
        }
        return out;
    }
}
