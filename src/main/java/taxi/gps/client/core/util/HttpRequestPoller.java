package taxi.gps.client.core.util;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * Polls one request, at most one at a time, on behalf of the main thread (all methods are called
 * there). An update pushed while a request is in flight polls once more when its reply arrives.
 */
public class HttpRequestPoller<T> {

    private HttpRequest.RequestParam<T> mParam;
    private UICallback<T> mCallback;
    private boolean mUpdatePending;
    private boolean mPollAgain;
    private boolean mInFlight;
    /**
     * Raised by removeUpdates, so that replies to earlier requests are dropped.
     */
    private int mGeneration;

    public void pushUpdate() {
        mUpdatePending = true;
        if (mInFlight) {
            mPollAgain = true;
        }
    }

    /**
     * Whether an update was pushed since the last pull.
     */
    public boolean pullUpdate() {
        final boolean pending = mUpdatePending;
        mUpdatePending = false;
        return pending;
    }

    public void pollWithCache(HttpRequest.RequestParam<T> param, UICallback<T> callback) {
        mParam = param;
        mCallback = callback;
        if (!mInFlight) {
            poll();
        }
    }

    public void removeUpdates() {
        mGeneration++;
        mInFlight = false;
        mPollAgain = false;
        mUpdatePending = false;
    }

    private void poll() {
        mInFlight = true;
        mPollAgain = false;
        final int generation = mGeneration;
        AsyncExecutor.startTaskInCached(new HttpRequest<T>(AbstractApplication.buildUiMessage(new UICallback<T>() {
            @Override
            public void onUiThread(T result) {
                if (generation != mGeneration) {
                    return;
                }
                mInFlight = false;
                mCallback.onUiThread(result);
                if (mPollAgain && !mInFlight) {
                    poll();
                }
            }
        }), mParam));
    }
}
