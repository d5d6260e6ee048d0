/*
 * Posts one JSON body to the taxi server and hands the parsed reply back through an Android
 * Message. A caller builds a RequestParam with the url, method, body, reply class, locale and
 * version code, then runs the HttpRequest off the UI thread. run checks connectivity, calls
 * execute and sends the Message to its target with obj set to the reply or to null. execute writes
 * the body as UTF-8 JSON with language and version headers; any non-200 code or exception ends in
 * null, so the receiver only has to tell null from a reply.
 */
package taxi.gps.client.core.api2;

import android.os.Message;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.GsonUtil;
import taxi.gps.client.core.util.L;

/**
 * Sends one request to the taxi server on the calling thread and delivers the parsed reply
 * through the Message: msg.obj is the reply, or null when there is no network, no 200 answer or
 * no readable JSON.
 */
public class HttpRequest<T> implements Runnable {

    /**
     * Base URL of every method, overridable by the system property; method names are appended
     * directly, so it must end with a slash.
     */
    public static final String SERVER_URL = System.getProperty("taxi.server.url", "http://localhost:8080/api/");

    /**
     * Used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    public enum RequestType {
        POST, PUT
    }

    /**
     * Everything one call needs; its fields are final and set once.
     */
    public static class RequestParam<T> {

        private final String mUrl;
        private final RequestType mType;
        private final BaseRequest mBody;
        private final Class<T> mResponseClass;
        private final Locale mLocale;
        private final int mVersionCode;

        public RequestParam(String url, RequestType type, BaseRequest body, Class<T> responseClass, Locale locale,
                            int versionCode) {
            mUrl = url;
            mType = type;
            mBody = body;
            mResponseClass = responseClass;
            mLocale = locale;
            mVersionCode = versionCode;
        }
    }

    private final Message mMessage;
    private final RequestParam<T> mParam;

    public HttpRequest(Message message, RequestParam<T> param) {
        mMessage = message;
        mParam = param;
    }

    public static String getUrl(String method) {
        return SERVER_URL + method;
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and decodes all bytes at once as UTF-8, so a
     * multi-byte character split between two chunks still decodes whole.
     */
    public static String readInputStreamAsString(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void run() {
        // Without network execute is not called at all, and the receiver gets null just as for a
        // failed call.
        mMessage.obj = DeviceUtil.isInternetAvailable() ? execute() : null;
        mMessage.sendToTarget();
    }

    private T execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mParam.mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // The enum constant's name is the HTTP method, POST or PUT.
            conn.setRequestMethod(mParam.mType.name());
            // Both methods send a body, so output must be enabled before the stream is opened.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (mParam.mLocale != null) {
                conn.setRequestProperty("Accept-Language", mParam.mLocale.getLanguage());
            }
            conn.setRequestProperty("X-Version-Code", String.valueOf(mParam.mVersionCode));
            // Opening the output stream starts the request, so every header has to be set before
            // this point.
            final OutputStream out = conn.getOutputStream();
            try {
                out.write(new Gson().toJson(mParam.mBody).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Any code but 200, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                L.verbose("HttpRequest. Url : [%s], Code : [%s]", mParam.mUrl, conn.getResponseCode());
                return null;
            }
            return GsonUtil.fromJson(readInputStreamAsString(conn.getInputStream()), mParam.mResponseClass);
        } catch (Exception e) {
            L.verbose("HttpRequest. Url : [%s], Error : [%s]", mParam.mUrl, e);
            return null;
        } finally {
            // The connection is released on every path, including after an error.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
