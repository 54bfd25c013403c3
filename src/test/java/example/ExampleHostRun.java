/*
 * Drives the example host through a whole session and prints what each step shows: init's answer,
 * the icon and its badge, three host-granted tickets, the event sheet and then the quiz list. It
 * starts no server of its own, so it needs one already listening at the configured address;
 * without one, init fails and later waits time out after ten seconds. Each step pumps the main
 * looper before reading the screen, since HTTP answers and view updates arrive as posted tasks.
 */
package example;

import static example.Harness.texts;
import static example.Harness.waitFor;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.rewardevent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dialog.sheet.QuizListDialog;

/**
 * Runs the example host app against the running event server stand-in and prints what the screen
 * shows at each step. Started by the README's example command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ExampleHostRun {

    @Test
    public void run() {
        // setup() runs create, start and resume, so init has been started when it returns.
        ExampleHostActivity activity = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        waitFor(() -> activity.initResult != null);
        System.out.println("init: " + activity.initResult);
        // Stops waiting early when init failed, instead of running to the timeout for an icon that
        // never shows.
        waitFor(() -> activity.iconView.getVisibility() == View.VISIBLE || !"success".equals(activity.initResult));
        System.out.println("gift icon shown: " + activity.rewardSdk.isShowing() + ", badge: " + texts(activity.iconView));

        activity.grantTickets(3);
        waitFor(() -> !texts(activity.iconView).isEmpty());
        System.out.println("after 3 tickets from the host, badge: " + texts(activity.iconView));

        activity.iconView.performClick();
        // The sheet is found by its class name, the tag it is added under.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(QuizListDialog.class.getName()) != null);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(QuizListDialog.class.getName());
        RecyclerView events = sheet.getDialog().findViewById(R.id.eventRecyclerView);
        // More than one item means the sheet's events have loaded, not just its first row.
        waitFor(() -> events.getAdapter().getItemCount() > 1);
        System.out.println("event sheet shows: " + texts(sheet.getDialog().findViewById(R.id.mainContainer)));

        // Tapping the list button swaps the sheet to the quiz list, whose adapter is set only
        // then, hence the null check in the wait.
        sheet.getDialog().findViewById(R.id.listBtnContainer).performClick();
        RecyclerView list = sheet.getDialog().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        System.out.println("quiz list shows: " + texts(sheet.getDialog().findViewById(R.id.listParent)));
    }
}
