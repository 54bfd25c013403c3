/*
 * Robolectric tests of entering a quiz through the entry sheet, run against a local test server
 * with a fixed Android id. Each test grants tickets to a host, opens the main sheet, taps the
 * first event row's enter button and fills in phone and nickname on the entry sheet. submit clicks
 * enter, idles the looper and returns the latest toast. The tests cover spending tickets,
 * remembering the user, reloading counts, an answer that arrives after the sheet closed, restoring
 * the sheet after recreation, a failed request and the order of the form checks.
 */
package example;

import static example.Harness.waitFor;
import static example.Sheets.frag;
import static example.Sheets.row;
import static example.Sheets.text;
import static example.Sheets.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import dialog.sheet.AgreementDialogFragment;
import dialog.sheet.EnterEventSheet;
import settings.EventSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EnterQuizTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Harness.freshProcess();
        // a device has an id; the server counts this device's entries by it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-under-test");
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Opens the sheet with the tickets and taps q-open-select's enter button (lockCount 1). */
    private static DialogFragment enterSheet(ExampleHostActivity host, DialogFragment sheet) {
        row(view(sheet, R.id.eventRecyclerView), 0).findViewById(R.id.requestLayout).performClick();
        Harness.idle();
        return frag(host, EnterEventSheet.class);
    }

    /**
     * Overwrites both fields, so each call replaces the previous input.
     */
    private static void fill(DialogFragment enter, String phone, String nick) {
        ((EditText) view(enter, R.id.phone)).setText(phone);
        ((EditText) view(enter, R.id.nick)).setText(nick);
    }

    /**
     * Returns the newest toast, which may come from an earlier step if this submit showed none.
     */
    private static String submit(DialogFragment enter) {
        view(enter, R.id.requestLayout).performClick();
        Harness.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void enteringSpendsTicketsKeepsTheUserAndReloadsTheCounts() {
        ExampleHostActivity host = Sheets.host();
        // Two tickets against lockCount 1 allow two entries.
        host.grantTickets(2);
        DialogFragment sheet = Sheets.open(host);
        DialogFragment enter = enterSheet(host, sheet);
        fill(enter, "01099998888", "퀴즈왕");
        // Tapping the container ticks the privacy box.
        view(enter, R.id.privacy_policy_check_container).performClick();

        submit(enter);
        // The answer arrives asynchronously, so the test polls the ticket count.
        waitFor(() -> EventSettings.getTicketCount(host) == 1);
        assertEquals(host.getString(R.string.enter_event_success), ShadowToast.getTextOfLatestToast());
        assertEquals("01099998888", Sheets.prefs(host).getString("PHONE_NUM", null));
        assertEquals("퀴즈왕", Sheets.prefs(host).getString("NICK_NAME", null));
        assertNotNull("a ticket is left, so the sheet stays", frag(host, EnterEventSheet.class));

        // The second entry spends the last ticket, and the sheet then closes.
        submit(enter);
        waitFor(() -> frag(host, EnterEventSheet.class) == null);
        assertEquals(0, EventSettings.getTicketCount(host));
        RecyclerView events = view(sheet, R.id.eventRecyclerView);
        // After the sheet closes, the row's counts are reloaded from the server: this device's
        // tries and all tries.
        waitFor(() -> text(row(events, 0), R.id.tryCount).equals("2"));
        assertEquals("4", text(row(events, 0), R.id.allTryCountTextView));

        // The test waits for the count so that the enter button is enabled before it reopens the
        // sheet.
        host.grantTickets(1);
        waitFor(() -> ((TextView) view(sheet, R.id.ticketCountTextView)).getText().toString().equals("1"));
        DialogFragment again = enterSheet(host, sheet);
        // The reopened sheet is prefilled with the stored phone and nickname.
        assertEquals("01099998888", text(again.getView(), R.id.phone));
        assertEquals("퀴즈왕", text(again.getView(), R.id.nick));
    }

    @Test
    public void anAnswerAfterTheSheetClosedStillSpendsTheTicketsAndKeepsTheUser() throws Exception {
        ExampleHostActivity host = Sheets.host();
        host.grantTickets(2);
        DialogFragment enter = enterSheet(host, Sheets.open(host));
        fill(enter, "01099998888", "퀴즈왕");
        view(enter, R.id.privacy_policy_check_container).performClick();

        // the entry is held back until the user has closed the sheet
        Harness.holdRequestsDuring(() -> {
            view(enter, R.id.requestLayout).performClick();
            view(enter, R.id.listExitContainer).performClick();
            Harness.idle();
            // The sheet is already closed while the held entry is still unanswered.
            assertNull(frag(host, EnterEventSheet.class));
        });
        // Once the entry is released, its answer still spends a ticket and stores the phone.
        waitFor(() -> EventSettings.getTicketCount(host) == 1);
        assertEquals("01099998888", Sheets.prefs(host).getString("PHONE_NUM", null));
    }

    @Test
    public void anEntrySheetComesBackWithItsQuizWhenTheActivityIsRecreated() {
        // A started controller is needed so that the activity can be recreated.
        ActivityController<ExampleHostActivity> controller = Sheets.started();
        ExampleHostActivity host = controller.get();
        host.grantTickets(1);
        enterSheet(host, Sheets.open(host));

        ExampleHostActivity again = controller.recreate().get();
        Harness.idle();
        // needCount 1 is q-open-select's lockCount, so the restored sheet carries the same quiz.
        assertEquals("1", text(frag(again, EnterEventSheet.class).getView(), R.id.needCountTextView));
    }

    @Test
    public void aFailedEntryTellsTheUserAndSpendsNothing() {
        ExampleHostActivity host = Sheets.host();
        host.grantTickets(2);
        DialogFragment enter = enterSheet(host, Sheets.open(host));
        fill(enter, "01099998888", "퀴즈왕");
        view(enter, R.id.privacy_policy_check_container).performClick();
        // With the server down, the entry request fails.
        server.stop(0);

        submit(enter);
        String failed = host.getString(R.string.enter_fail_txt);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Both tickets remain and no phone is stored.
        assertEquals(2, EventSettings.getTicketCount(host));
        assertNull(Sheets.prefs(host).getString("PHONE_NUM", null));
    }

    @Test
    public void eachFailingRuleIsNamedInOrderPhoneNicknamePrivacy() {
        ExampleHostActivity host = Sheets.host();
        host.grantTickets(1);
        DialogFragment enter = enterSheet(host, Sheets.open(host));

        // A ten-digit phone fails first, even though the nickname is empty. Next, a one-character
        // nickname fails. A two-character nickname passes, leaving only the unticked privacy box.
        fill(enter, "0109999888", "");
        assertEquals(host.getString(R.string.no_phone_message), submit(enter));
        fill(enter, "01099998888", "퀴");
        assertEquals(host.getString(R.string.no_nickname_message), submit(enter));
        fill(enter, "01099998888", "퀴즈");
        assertEquals(host.getString(R.string.no_privacy_message), submit(enter));
        // None of the rejected submits spent the ticket.
        assertEquals(1, EventSettings.getTicketCount(host));

        // the privacy text opens the agreement without ticking the box
        view(enter, R.id.privacy_policy_info).performClick();
        Harness.idle();
        assertNotNull(frag(host, AgreementDialogFragment.class));
        assertFalse(((CheckBox) view(enter, R.id.privacy_policy_check)).isChecked());
    }
}
