package taxi.gps.client.core.util.concurrency;

/**
 * Receives the result of background work on the main thread.
 */
public interface UICallback<T> {

    void onUiThread(T result);
}
