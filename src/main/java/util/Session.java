package util;

/**
 * Holds no state. The argument to create is ignored and setEnabled does nothing.
 */
public class Session {

    public static Session create(String qlearn) {
        return new Session(qlearn);
    }

    private Session(String qlearn) {
    }

    public static void setEnabled(boolean b) {
    }
}
