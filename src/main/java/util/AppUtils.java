/*
 * Static helpers: dp-to-pixel conversion using the context's display metrics, a null-or-empty
 * string test, and a short toast that replaces the previous one.
 */
package util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

public class AppUtils {

    public static float dpToPx(Context context, float dp) {
        // For example, 16 dp on a display of density 2 gives 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One shared toast; cancelling it before each new one keeps rapid calls from queueing
     * messages.
     */
    private static Toast toast;

    public static void showToast(Context context, String message) {
        if (context == null) {

            return;
        }

        if (null != toast) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();

    }

}
