/*
 * Runs one HTTPS GET against a Google web API on whatever thread executes it, and reports the
 * outcome by filling in and sending a prepared Android Message. Subclasses supply only buildUrl.
 * run() checks connectivity, connects with 10-second timeouts, and parses a 200 reply from JSON
 * into the class given to the constructor. On any other outcome it sends an error response
 * instead, so the Message's handler finds either the parsed response or an error-carrying
 * GetStreetsResponse in obj.
 */
package com.veldazo.client.network.request;

import android.os.Message;
import android.text.TextUtils;

import com.veldazo.client.network.response.GetStreetsResponse;
import com.veldazo.client.network.response.GoogleResponse;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.GsonUtil;
import taxi.gps.client.core.util.L;

public abstract class HttpGoogleApiRequest<T extends GoogleResponse> implements Runnable {

    protected static final String KEY = "YOUR_GOOGLE_API_KEY";

    @Override
    public final void run() {
        // Being offline is detected before any url is built, so buildUrl is not called in that
        // case.
        if (!DeviceUtil.isInternetAvailable()) {
            finishWithError(Error.NO_INTERNET);
            return;
        }
        HttpsURLConnection conn = null;
        final String url = buildUrl();
        // The API key is masked before the url is logged
        final String loggedUrl = url == null ? null : url.replace(KEY, "***");
        L.verbose("HttpGoogleApiRequest. Url : [%s]", loggedUrl);
        try {
            conn = (HttpsURLConnection) new URL(url)
                    .openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            final int responseCode = conn.getResponseCode();
            // Any status other than 200, an empty body, or JSON that parses to null is reported as
            // Error.UNKNOWN.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                final String responseText = HttpRequest.readInputStreamAsString(conn.getInputStream());
                if (TextUtils.isEmpty(responseText)) {
                    finishWithError(Error.UNKNOWN);
                    return;
                }
                final T response = GsonUtil.fromJson(responseText, mClazz);
                if (response == null) {
                    finishWithError(Error.UNKNOWN);
                } else {
                    mMessage.obj = response;
                    mMessage.sendToTarget();
                }
                L.verbose("HttpGoogleApiRequest. Url : [%s], Response :[%s]", loggedUrl, responseText);
            } else {
                finishWithError(Error.UNKNOWN);
            }
        } catch (IOException e) {
            e.printStackTrace();
            finishWithError(Error.UNKNOWN);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithError(Error.UNKNOWN);
        } finally {
            // Once a connection has been opened, it is released on every path out of the try
            // block.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Wraps the error in a new GetStreetsResponse and sends it through the same Message that a
     * success would use.
     */
    private void finishWithError(Error error) {
        final GetStreetsResponse errorResponse = new GetStreetsResponse();
        errorResponse.setError(error);
        mMessage.obj = errorResponse;
        mMessage.sendToTarget();
    }

    protected abstract String buildUrl();

    private final Message mMessage;
    private final Class<T> mClazz;

    public HttpGoogleApiRequest(Message message, Class<T> clazz) {
        super();
        mMessage = message;
        mClazz = clazz;
    }
}
