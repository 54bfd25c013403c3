/*
 * A static ticket store and listener hub built on the "VelsaVik" shared preferences. addTickets
 * reads EVENT_TICKET, adds the change, clamps the result at zero, writes it back and then posts
 * the new value to every registered SettingListener on the main thread. loadMap turns a stored
 * JSON object into a map from strings to longs.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import util.Session;

public class EventSettings {
    private static final Session logger = Session.create("SettingHandler");
    public static int ticketCount = 0;

    private static ArrayList<SettingListener> listeners = new ArrayList<SettingListener>();

    public static void registerPrefListener(Context context) {
        SharedPreferences sp = context.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // changes are not handled here
            }
        });
    }


    public static void addTickets(Context ctx, int addCount) {

        int ticketCount = ctx.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE).getInt("EVENT_TICKET", 0);
        ticketCount += addCount;
        // A negative total is clamped to 0, e.g. 3 plus -5 stores 0, not -2.
        ticketCount = Math.max(ticketCount, 0);
        SharedPreferences.Editor editor = ctx.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE).edit();
        editor.putInt("EVENT_TICKET", ticketCount);
        editor.apply();
        // Sent after apply, so a listener that calls getTicketCount sees the new value.
        notifyListenersAsync("EVENT_TICKET", String.valueOf(ticketCount));
    }

    public static int getTicketCount(Context ctx) {

        return ctx.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE).getInt("EVENT_TICKET", 0);
    }


    /**
     * Gives null, not an empty map, when the key is missing or holds an empty string.
     */
    public static HashMap loadMap(Context ctx, String key) {
        Type type = new LongMapTypeToken().getType();
        String json = ctx.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE).getString(key, "");
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, type);
        } else {
            return null;
        }
    }

    public static void addListener(SettingListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(SettingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void notifyListenersAsync(final String key, final String value) {
        // Posts even when called on the main thread, so listeners always run later and never
        // inside the caller's call stack.
        new Handler(Looper.getMainLooper()).post(() -> notifyListeners(key, value));
    }

    private static void notifyListeners(String key, String value) {
        SettingListener[] list;
        synchronized (listeners) {
            // The list is copied under the lock and the callbacks run outside it, so a listener
            // may add or remove listeners without a ConcurrentModificationException.
            list = listeners.toArray(new SettingListener[0]);
        }

        for (SettingListener cb : list) {
            cb.onSettingChanged(key, value);
        }
    }

    public interface SettingListener {
        void onSettingChanged(String key, String value);
    }
}
