/*
 * Posts a CountdownUpdater to the main looper on each tick of a holder's Timer, so the view
 * updates run on the UI thread and not the Timer thread.
 */
package velsavik.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
    final BonusEventAdapter.BonusViewHolder holder;

    CountdownTimerTask(BonusEventAdapter.BonusViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new CountdownUpdater(this));
    }
}
