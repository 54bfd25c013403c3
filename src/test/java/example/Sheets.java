/*
 * Steps shared by the result tests, each returning only once the main looper has delivered what it
 * waits for: a started host whose icon is showing, the open event sheet, its quiz list, and
 * lookups of fragments, dialog views and texts. The counts waited for, two events and six quiz
 * cards, are fixed here, so a change in the served data makes these waits time out.
 */
package example;

import static example.Harness.waitFor;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.rewardevent.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dialog.sheet.QuizListDialog;

/** Shared steps: the host app started and initialised, the event sheet opened, views read. */
final class Sheets {

    private Sheets() {
    }

    /** The example host app, started, with its icon shown after init succeeded. */
    static ExampleHostActivity host() {
        return started().get();
    }

    /** As host(), but its controller, for a test that recreates the activity. */
    static ActivityController<ExampleHostActivity> started() {
        ActivityController<ExampleHostActivity> controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        // The icon turns VISIBLE only after a successful init, so without a running server this
        // wait times out.
        waitFor(() -> controller.get().iconView.getVisibility() == View.VISIBLE);
        return controller;
    }

    /** Taps the icon and waits until the sheet lists the open quizzes. */
    static DialogFragment open(ExampleHostActivity host) {
        host.iconView.performClick();
        waitFor(() -> frag(host, QuizListDialog.class) != null);
        DialogFragment sheet = frag(host, QuizListDialog.class);
        RecyclerView events = view(sheet, R.id.eventRecyclerView);
        // Both the item count and the laid-out child count must be 2, so the rows exist as views
        // before tests tap them.
        waitFor(() -> events.getAdapter().getItemCount() == 2 && events.getChildCount() == 2);
        return sheet;
    }

    /** Opens the quiz list of an open sheet and waits for its cards. */
    static RecyclerView list(DialogFragment sheet) {
        view(sheet, R.id.listBtnContainer).performClick();
        RecyclerView list = view(sheet, R.id.recyclerView);
        // Six cards must be laid out, not just counted, for row lookups to find their view
        // holders.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 6);
        return list;
    }

    static DialogFragment frag(ExampleHostActivity host, Class<?> type) {
        // Sheets are added with their class name as tag; the result is null when none is shown.
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(DialogFragment sheet, int id) {
        // The cast is unchecked and the type comes from the caller, so a mismatch throws
        // ClassCastException where the result is assigned.
        return (T) sheet.getDialog().findViewById(id);
    }

    /** The laid-out item view at position. */
    static View row(RecyclerView list, int position) {
        // Idling first lets pending layout finish; a position that is not laid out gives a null
        // holder and a NullPointerException here.
        Harness.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs(ExampleHostActivity host) {
        // The same file name InitTest reads.
        return host.getSharedPreferences("VelsaVik", 0);
    }
}
