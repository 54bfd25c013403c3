/*
 * Shared test plumbing: it starts the event server on the port the SDK is configured to call,
 * wipes the SDK's static state between tests, and pumps the main looper until a condition holds so
 * background HTTP answers get delivered. holdRequestsDuring queues requests so a test can make
 * several calls before any is sent, and texts flattens a view tree into the strings a user would
 * see.
 */
package example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.buzzvil.buzzad.benefit.BuzzAdBenefit;
import com.sun.net.httpserver.HttpServer;
import com.zensatia.rewardevent.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eventserver.EventServer;
import reward.AdConfig;
import reward.RewardSdk;

/**
 * Test helpers: the event server stand-in on the configured address, a fresh SDK state as in a
 * new process, waiting on the main looper for HTTP answers, and reading what views show.
 */
public final class Harness {

    private Harness() {
    }

    /**
     * Starts the stand-in on the port of the configured server address.
     */
    public static HttpServer startServer() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.event_server_url);
        // Only the port is taken from the configured URL, so the server listens on that port
        // locally; the second argument names the data file it serves.
        return EventServer.start(Uri.parse(url).getPort(), "stubs/eventserver/events.json");
    }

    /**
     * Robolectric keeps the SDK's static state between tests; a host app's process starts without it.
     */
    public static void freshProcess() {
        // Private statics are reset through reflection; without this, init answers from the
        // previous test's cached state instead of asking the server.
        ReflectionHelpers.setStaticField(RewardSdk.class, "initialized", false);
        RewardSdk.sdkApp = null;
        ReflectionHelpers.setStaticField(AdConfig.class, "profileSet", false);
        // Clearing the ad library's profile lets a test check the user id the next init sets.
        BuzzAdBenefit.setUserProfile(null);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds in milliseconds; once it passes, the loop ends in a test failure.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs answers already posted, so a condition that already holds returns
            // without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Background threads need real time to post their answers; the 20 ms pause keeps
                // the loop from spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /**
     * Runs calls with every request they start held back, as when the pool has not started them
     * yet, then sends those requests in order and returns once they are answered.
     */
    public static void holdRequestsDuring(Runnable calls) throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        // While overridden, every AsyncTask submission is appended to held instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            calls.run();
        } finally {
            // Restored in finally so a throwing call does not leave later requests held forever.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The held tasks run one after another on a separate thread, in submission order; the
        // answers they post to the main looper still need a later waitFor or idle to be delivered.
        Thread sender = new Thread(() -> held.forEach(Runnable::run));
        sender.start();
        sender.join();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown TextViews under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so INVISIBLE and GONE both stop the descent here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a badge with no text adds nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in index order, which gives layout order in the
            // result.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
