/*
 * Receives one asynchronous result together with the status it ended with.
 */
package net;

public interface ResultCallback<T>
{
    void onResult(T result, ResultStatus status);
}
