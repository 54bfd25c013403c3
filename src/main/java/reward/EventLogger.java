/*
 * Sends named events to Firebase Analytics while enabled. Before sending, the name is reduced to
 * letters, digits and underscores, given the gift_ prefix when it lacks one, and cut to 40
 * characters. For example, gift_boxopen_com.example.app becomes gift_boxopen_comexampleapp.
 */
package reward;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger
{
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled)
    {
        EventLogger.enabled = enabled;
    }

    public static void logEvent(Context context, String eventName)
    {
        if (context != null && eventName != null)
        {
            eventName = eventName.replaceAll("[^a-zA-Z0-9_]", "");
            // A disabled logger, or a name that strips down to empty, drops the event without
            // logging anything.
            if (enabled && !TextUtils.isEmpty(eventName))
            {
                try
                {
                    if (!eventName.startsWith("gift_"))
                        eventName = "gift_" + eventName;

                    // Firebase Analytics accepts event names of at most 40 characters.
                    if (eventName.length() > 40)
                        eventName = eventName.substring(0, 40);

                    FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
                }
                catch (Exception e)
                {
                    Log.e("RES/LogEventSender", "logEvent: failed-" + e.getMessage());
                }
                catch (Error e)
                {
                    // Catching Error as well means a failure inside analytics is only logged,
                    // never thrown to the caller.
                    Log.e("RES/LogEventSender", "logEvent: failed-" + e.getMessage());
                }
            }
        }
        else
        {
            Log.e("RES/LogEventSender", "logEvent: failed");
        }
    }
}
