/*
 * Runs on the main thread once per tick and redraws a holder's wait overlay from AdConfig's
 * remaining time, stopping the holder's timer once that time is 0.
 */
package velsavik.ui;

import android.view.View;

import com.zensatia.rewardevent.R;

import reward.AdConfig;

class CountdownUpdater implements Runnable {
    final CountdownTimerTask task;

    CountdownUpdater(CountdownTimerTask timerTask) {
        this.task = timerTask;
    }

    @Override
    public void run() {
        if (!AdConfig.isCoupangAd(task.holder.adView)) {
            return;
        }
        task.holder.timeTextView.setVisibility(View.VISIBLE);

        long remainMillis = AdConfig.getCoupangRemainingTime(task.holder.itemView.getContext());
        // The cast applies to remainMillis before the division. For example, 90500 ms becomes 90
        // seconds.
        int remainSecond = (int) remainMillis / 1000;
        String minLeft = task.holder.itemView.getContext().getString(R.string.min_left);
        // Under 60 seconds the text shows seconds. Otherwise it shows whole minutes rounded down,
        // so 90 seconds gives 1 followed by the min_left text.
        String formattedText = remainSecond < 60 ?
                remainSecond + task.holder.itemView.getContext().getString(R.string.sec_left) :
                (remainSecond / 60) + minLeft;

        task.holder.emptyLayout.setVisibility(View.VISIBLE);

        task.holder.timeTextView.setText(formattedText);

        // Only a remaining time of exactly 0 stops the timer and hides the overlay. The time text
        // stays visible.
        if (remainMillis == 0) {
            task.holder.stopTimer();
            task.holder.emptyLayout.setVisibility(View.GONE);
        }
    }
}
