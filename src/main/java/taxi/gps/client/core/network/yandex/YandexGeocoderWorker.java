/*
 * geocode checks connectivity, builds the URL from the request and sends a GET. It parses the body
 * with Gson and returns that reply only when the whole chain down to GeoObjectCollection is
 * present. Every other outcome becomes a reply carrying an error. run stores the reply in the
 * Message and sends it to the Message's target, so the Message must already have one.
 */
package taxi.gps.client.core.network.yandex;

import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.GsonUtil;
import taxi.gps.client.core.util.L;

/**
 * Runs one geocoder query on the calling thread and delivers the reply through the Message. The
 * reply is never null: a failure comes as a reply that carries the error.
 */
public class YandexGeocoderWorker implements Runnable {

    /**
     * Applies separately to connecting and to reading, so a stalled server fails after 15 seconds
     * at either stage.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Message mMessage;
    private final YandexGeocoderRequest mRequest;

    public YandexGeocoderWorker(Message message, YandexGeocoderRequest request) {
        mMessage = message;
        mRequest = request;
    }

    @Override
    public void run() {
        // obj is set before sendToTarget so that the receiver sees the reply.
        mMessage.obj = geocode(mRequest);
        mMessage.sendToTarget();
    }

    /**
     * On success getResponse().getGeoObjectCollection() is not null.
     */
    static YandexGeocoderResponse geocode(YandexGeocoderRequest request) {
        // Without a connected network the request is never sent.
        if (!DeviceUtil.isInternetAvailable()) {
            return errorResponse(Error.NO_INTERNET);
        }
        final String url = request.toUrl();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final YandexGeocoderResponse response = GsonUtil.fromJson(
                        HttpRequest.readInputStreamAsString(conn.getInputStream()), YandexGeocoderResponse.class);
                // A 200 reply whose body is not JSON, or lacks response or GeoObjectCollection, is
                // also a failure, which lets callers chain the getters once noError() holds.
                if (response != null && response.getResponse() != null
                        && response.getResponse().getGeoObjectCollection() != null) {
                    return response;
                }
            }
            L.verbose("YandexGeocoderWorker. Url : [%s], Code : [%s]", url, conn.getResponseCode());
        } catch (IOException e) {
            L.verbose("YandexGeocoderWorker. Url : [%s], Error : [%s]", url, e);
        } finally {
            if (conn != null) {
                // In finally, so the connection is released on every path, including the early
                // return of a parsed reply.
                conn.disconnect();
            }
        }
        // Reached after a non-200 code, an unusable body or an IOException; all three give the
        // same UNKNOWN error.
        return errorResponse(Error.UNKNOWN);
    }

    private static YandexGeocoderResponse errorResponse(Error error) {
        final YandexGeocoderResponse response = new YandexGeocoderResponse();
        response.setError(error);
        return response;
    }
}
