/*
 * Shows one banner ad per slot-id string in a RecyclerView, and each holder builds its
 * AdManagerAdView on its first bind and keeps it. resumeAds and pauseAds set the adapter-wide
 * resumed flag and forward to the holders that are laid out now. Attach and detach callbacks
 * resume or pause holders as they scroll in and out. For ads where AdConfig.isCoupangAd is true, a
 * click stores the click time and starts a per-holder Timer. Each second, CountdownTimerTask and
 * CountdownUpdater show an overlay with the remaining wait. A reward callback adds one ticket
 * through EventSettings and logs an event.
 */
package velsavik.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.ads.mediation.AdManagerAdView;
import com.zensatia.ads.mediation.AdType;
import com.zensatia.ads.mediation.AdViewContainer;
import com.zensatia.rewardevent.R;

import java.util.ArrayList;
import java.util.Timer;

import org.jetbrains.annotations.NotNull;

import reward.AdConfig;
import reward.EventLogger;
import settings.EventSettings;

public class BonusEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = "VelsaVik/" + BonusEventAdapter.class.getSimpleName();

    private Context context = null;
    private ArrayList<String> items = null;
    /**
     * Adapter-wide state set only by resumeAds and pauseAds. onViewAttachedToWindow reads it, so
     * holders that attach while the adapter is paused stay paused.
     */
    public boolean resumed = false;
    /**
     * Captured in onAttachedToRecyclerView and null until then. While it is null, resumeAds and
     * pauseAds only flip the flag.
     */
    public RecyclerView recyclerView = null;

    public BonusEventAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list itself and rebinds every row. getItemCount and onBindViewHolder read
     * this list directly.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zensatia_event_sdk_bonus_event_list_item, parent, false);
        return new BonusViewHolder(view);
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * findViewHolderForAdapterPosition gives null for positions with no laid-out holder, so only
     * visible holders resume here. The others resume later through onViewAttachedToWindow because
     * the flag is now true.
     */
    public void resumeAds() {
        resumed = true;
        if (recyclerView != null) {
            for (int i = 0; items != null && i < items.size(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof BonusViewHolder) {
                    ((BonusViewHolder) holder).resumeAd();
                }
            }
        }
    }

    /**
     * Clears the flag before pausing visible holders, so a holder attached afterwards is not
     * resumed by onViewAttachedToWindow.
     */
    public void pauseAds() {
        resumed = false;
        if (recyclerView != null) {
            for (int i = 0; items != null && i < items.size(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof BonusViewHolder) {
                    ((BonusViewHolder) holder).pauseAd();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a non-empty list, position stays below items.size() because getItemCount reports
        // that same size.
        if (items == null || items.isEmpty()) return;

        String slotId = items.get(position);

        if (holder instanceof BonusViewHolder) {
            ((BonusViewHolder) holder).setData(slotId);
        }
    }
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A holder attached while the adapter is paused keeps its ad paused and shows no
        // countdown.
        if (resumed) {
            if (holder instanceof BonusViewHolder) {
                ((BonusViewHolder) holder).resumeAd();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Pauses on every detach, whatever the flag, which also cancels the holder's countdown
        // timer.
        if (holder instanceof BonusViewHolder) {
            ((BonusViewHolder) holder).pauseAd();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not called for it.
        return items != null ? items.size() : 0;
    }

    /**
     * Holds one ad container, the wait overlay (emptyLayout) and its time text. It also holds the
     * countdown Timer that CountdownUpdater drives through the package-visible fields.
     */
    public class BonusViewHolder extends RecyclerView.ViewHolder {
        private AdViewContainer adContainer = null;
        ViewGroup emptyLayout = null;
        private Timer timer = null;
        TextView timeTextView = null;
        /**
         * Created on the first setData and reused on every later bind of this holder. It is null
         * before that, and resumeAd and pauseAd check for this.
         */
        AdManagerAdView adView;

        public BonusViewHolder(View itemView) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.avc);
            emptyLayout = itemView.findViewById(R.id.emptyLayout);
            timeTextView = itemView.findViewById(R.id.leftTimeTextView);

            // A click listener makes the overlay clickable, so taps on it are consumed and do not
            // reach the ad beneath.
            emptyLayout.setOnClickListener(v -> {
            });
        }

        /**
         * Cancels any running timer first, so a holder never has two countdowns. A delay of 0 and
         * a period of 1000 ms make the first tick run at once and then every second, on the
         * Timer's own thread.
         */
        public void startTimer() {
            stopTimer();
            timer = new Timer("CPANG_WAIT");
            timer.schedule(new CountdownTimerTask(this), 0, 1000);
        }

        /**
         * Nulling the field makes repeated calls, such as pauseAd after the countdown already
         * stopped, do nothing.
         */
        public void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * For other ads the overlay is hidden. For isCoupangAd ads, a positive remaining time
         * starts the countdown, which shows the overlay. Zero hides the time text and the overlay,
         * which a wait that ran out while paused would otherwise leave over a loaded ad.
         */
        public void updateVisibility() {
            if (AdConfig.isCoupangAd(adView)) {
                if (AdConfig.getCoupangRemainingTime(itemView.getContext()) > 0) {
                    startTimer();
                } else {
                    timeTextView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Only the first call builds the ad view and its listeners. updateVisibility runs on every
         * bind, so a rebound holder picks up the current wait state.
         */
        public void setData(String slotId) {
            if (adView == null) {
                adView = new AdManagerAdView(context, slotId, adContainer);
                adView.setAdType(AdType.BANNER);
                // Each reward callback adds exactly one ticket, then logs an event named for
                // whether the ad is an isCoupangAd ad.
                adView.setRewardListener((adType, rewardSession) -> {
                    EventSettings.addTickets(context, 1);
                    EventLogger.logEvent(context, AdConfig.isCoupangAd(adView) ? "gift_coupang_coupon" : "gift_buzzvil_coupon");
                });
                adView.setAdListener(new AdManagerAdView.AdListenerV2() {
                    @Override
                    public void onAdRequested(String adList) {
                    }
                    @Override
                    public void onAdLoaded(String unit) {
                        // Non-isCoupangAd ads drop the overlay on load. isCoupangAd ads drop it
                        // only when the remaining time is exactly 0, so an ad that loads during a
                        // wait stays covered by the countdown.
                        if (!AdConfig.isCoupangAd(adView)) {
                            emptyLayout.setVisibility(View.GONE);
                        } else if (AdConfig.getCoupangRemainingTime(context) == 0) {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onAdClicked(String unit) {
                        EventLogger.logEvent(context, AdConfig.isCoupangAd(adView) ? "gift_coupang_click" : "gift_buzzvil_click");
                        // The click time is stored under "COUPANG_CLICK_TIME" in the "VelsaVik"
                        // preferences, and the countdown restarts so the overlay shows at once.
                        if (AdConfig.isCoupangAd(adView)) {
                            Context holderContext = itemView.getContext();
                            long currentTimeMillis = System.currentTimeMillis();
                            SharedPreferences.Editor editor = holderContext.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE).edit();
                            editor.putLong("COUPANG_CLICK_TIME", currentTimeMillis);
                            editor.apply();
                            startTimer();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(String unit, String errorMsg) {
                    }
                });
            }
            updateVisibility();
        }

        /**
         * Does nothing before the first setData. Otherwise it calls updateVisibility, which
         * restarts the countdown that pauseAd stopped if time is still left.
         */
        public void resumeAd() {
            if (adView != null) {
                adView.onResume();
                updateVisibility();
            }
        }
        /**
         * The timer is stopped even when no ad view exists yet.
         */
        public void pauseAd() {
            if (adView != null) {
                adView.onPause();
            }
            stopTimer();
        }
    }
}
