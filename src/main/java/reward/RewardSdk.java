/*
 * Runs the reward event setup and manages the event icon. The static init stores the context and
 * package list, initializes the quiz API and ad config, and records the first init time. It then
 * fetches the app status asynchronously. SdkAppCallback hands the result to notifyInitResult,
 * which on success starts an hourly status refresh and marks the SDK initialized. Instances use
 * the context saved by init.
 */
package reward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zensatia.rewardevent.control.model.SdkApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

import quiz.QuizApi;
import settings.EventSettings;
import util.AppUtils;

public class RewardSdk
{
    private static Context appContext = null;

    /**
     * The private constructor lets only RewardSdk create one, and SdkAppCallback takes one in its
     * constructor.
     */
    static class Token
    {
        private Token()
        {
        }
    }

    public interface InitCallback
    {
        void onInitResult(boolean success, String errorMessage);
    }

    /**
     * Holds the refresh timer; its private constructor keeps creation inside RewardSdk.
     */
    static class UpdateHolder
    {
        private Timer timer = null;

        private UpdateHolder()
        {
        }
    }

    /**
     * One holder for the process, so a later successful init cancels the timer of an earlier one.
     */
    private static final UpdateHolder updateHolder = new UpdateHolder();

    /* app package names */
    public static ArrayList<String> packageNames = new ArrayList<>();

    public static SdkApp sdkApp = null;

    private Activity activity = null;
    private EventIconController iconController = null;
    private static boolean initialized = false;
    private static InitCallback initCallback = null;

    /**
     * After a successful init, later calls answer at once from the cached sdkApp without fetching
     * again. Until then initialized stays false, so each call repeats the whole setup and replaces
     * the stored callback. Only the callback stored last is told the fetched result.
     */
    public static void init(Context context, String[] packageNames, InitCallback initCallback)
    {
        if (initialized)
        {
            if (sdkApp.isRegionAllowed())
                initCallback.onInitResult(true, null);
            else
                initCallback.onInitResult(false, "ERR_REGION");

            return;
        }

        appContext = context;

        // Cleared first, so a repeated init does not duplicate entries; null and empty names are
        // dropped.
        RewardSdk.packageNames.clear();

        if (packageNames != null && packageNames.length > 0)
        {
            for (String pkg : packageNames)
            {
                if (!TextUtils.isEmpty(pkg))
                    RewardSdk.packageNames.add(pkg);
            }
        }

        RewardSdk.initCallback = initCallback;

        QuizApi.getInstance().init(context);

        // AdConfig applies its settings only once, so a repeated init does not reapply them to a
        // new package list.
        AdConfig.initialize(context, RewardSdk.packageNames);

        EventSettings.registerPrefListener(context);
        SharedPreferences prefs = context.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE);
        long initTime = prefs.getLong("INIT_TIME", 0);
        // 0 means no stored value, so INIT_TIME keeps the time of the first init ever run with
        // these preferences.
        if (initTime == 0) {
            long t = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("INIT_TIME", t);
            editor.apply();
        }

                /* Get app status */
        Token token = new Token();
        QuizApi.getInstance().fetchSdkApp(new SdkAppCallback(token));
    }

    /**
     * With no stored callback nothing happens, not even the timer start. On success any earlier
     * timer is cancelled before a new one starts, so one refresh timer runs at a time.
     */
    static void notifyInitResult(boolean success, String errorMessage)
    {
        InitCallback initCallback = RewardSdk.initCallback;
        if (initCallback != null)
        {
            if (success)
            {
                if (updateHolder.timer != null)
                {
                    updateHolder.timer.cancel();
                    updateHolder.timer = null;
                }

                updateHolder.timer = new Timer("UpdateTaskTimer");
                // The first refresh comes after one hour (3,600,000 ms), then one every hour.
                updateHolder.timer.schedule(new UpdateTask(updateHolder), 60 * 60 * 1000L, 60 * 60 * 1000L);
                initialized = true;
            }

            initCallback.onInitResult(success, errorMessage);
        }
    }

    public RewardSdk()
    {
        // Passes the context saved by init, so init must be called before an instance is created.
        iconController = new EventIconController(appContext, this);
    }

    public void showIcon(AppCompatActivity activity)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(TimeZone.getDefault());
        String now = sdf.format(new Date());
        SharedPreferences prefs = appContext.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE);
        String btnHideDateString = prefs.getString("BTN_HIDE_DATE", "");

        // When BTN_HIDE_DATE equals today's yyyyMMdd key in the device time zone, the icon stays
        // hidden for the rest of that day.
        if (now.equals(btnHideDateString))
        {
            // 해당일 아이콘 숨김 상태
        }
        else
        {
            // The activity is stored only here, so isShowing turns true only when the icon is
            // shown; getIconView must have been called first.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            {
                this.activity = activity;
                iconController.show(activity);
            }
        }
    }

    public void hideIcon()
    {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            iconController.hide();

        // Cleared even when the icon was not hidden, so isShowing is false afterwards.
        activity = null;
    }

    public boolean isShowing()
    {
        return activity != null;
    }

    public View getIconView()
    {
        // Each call builds a new view; show and hide then affect only the latest one.
        return iconController.createIconView();
    }

    public void onRewardGranted(int ticketCount)
    {
        EventSettings.addTickets(appContext, ticketCount);

        AppUtils.showToast(appContext, "응모권이 지급되었습니다");
        // The name already starts with gift_, so EventLogger adds no second prefix.
        EventLogger.logEvent(appContext, "gift_app_coupon");
    }
}
