/*
 * Builds a bare screen, starts SDK init and adds the SDK's icon view at once, then reveals the
 * icon only if init reports success. Init's callback posts the reveal to the screen's queue, so it
 * runs after onCreate has created rewardSdk, even when init answers at once. The tests read the
 * package-private fields to follow each step.
 */
package example;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import reward.EventLogger;
import reward.RewardSdk;

/**
 * The host app's part: it starts the SDK, puts the gift icon on its screen, shows it once init
 * succeeds, and grants tickets from its own rewards.
 */
public class ExampleHostActivity extends AppCompatActivity {

    /**
     * Handed to init on every start; tests also pass it when they call init themselves.
     */
    static final String[] PACKAGE_NAMES = {"com.example.host.coupang_banner", "com.example.host.buzzvil_banner"};

    RewardSdk rewardSdk;
    View iconView;
    /**
     * Stays null until init answers, then holds "success" or init's error message, which the tests
     * wait on and compare.
     */
    String initResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and the views made afterwards are
        // built with it.
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout screen = new FrameLayout(this);
        setContentView(screen);

        EventLogger.setEnabled(true);
        // The callback may run before the next statement, since a repeat init in the same process
        // answers synchronously; that is why the show call below is posted rather than run here.
        RewardSdk.init(this, PACKAGE_NAMES, (success, errorMessage) -> {
            initResult = success ? "success" : errorMessage;
            if (success) {
                // Posting delays the read of rewardSdk until the main looper runs the task, by
                // which time the assignment below has run.
                screen.post(() -> rewardSdk.showIcon(this));
            }
        });

        rewardSdk = new RewardSdk();
        iconView = rewardSdk.getIconView();
        // The icon is added straight away but stays INVISIBLE until showIcon runs; it is pinned to
        // the bottom end corner at its own size.
        screen.addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    /**
     * The host's own reward, e.g. after a rewarded video of its own.
     */
    void grantTickets(int count) {
        // Besides adding the count, this shows a toast and logs an analytics event, and the badge
        // on an attached icon follows the new total.
        rewardSdk.onRewardGranted(count);
    }
}
