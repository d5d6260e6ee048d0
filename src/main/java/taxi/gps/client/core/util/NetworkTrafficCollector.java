/*
 * Only holds a listener type that is told of received and sent traffic amounts; the class itself
 * cannot be instantiated.
 */
package taxi.gps.client.core.util;

public final class NetworkTrafficCollector {

    private NetworkTrafficCollector() {
    }

    public interface OnNetworkTrafficChangeListener {

        void onNetworkTrafficChange(long receivedKbs, long sentKbs);
    }
}
