/*
 * Outcome codes passed to result callbacks; toString gives a readable message instead of the
 * constant name, e.g. NETWORK_TIMEOUT prints "Network Timeout".
 */
package net;

public enum ResultStatus
{
    SUCCESS("Success"),
    UNKNOWN_ERROR("Unknown Failure"),
    CANCELLED("Canceled"),
    INTERNAL_ERROR("Internal Error"),
    NETWORK_NOT_AVAILABLE("Network Not Available"),
    NETWORK_TIMEOUT("Network Timeout");

    private final String message;

    ResultStatus(String message)
    {
        this.message = message;
    }

    @Override
    public String toString()
    {
        return message;
    }
}
