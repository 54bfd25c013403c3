/*
 * Keeps no state; create ignores its tag, and setEnabled does nothing.
 */
package util;

public class Session {

    public static Session create(String tag) {
        return new Session(tag);
    }

    private Session(String tag) {
    }

    public static void setEnabled(boolean b) {
    }
}
