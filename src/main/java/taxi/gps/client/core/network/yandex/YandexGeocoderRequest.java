package taxi.gps.client.core.network.yandex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import taxi.gps.client.core.data.Position;

/**
 * A geocoder query: a text search, or a reverse lookup of a point. A text search can be narrowed
 * to the area of ll ± spn / 2.
 */
public class YandexGeocoderRequest {

    public static final String GEOCODER_URL = System.getProperty("taxi.geocoder.url", "http://localhost:8080/1.x/");

    private static final int RESULTS = 10;

    private final String mGeocode;
    private final GeoPoint mPoint;
    private GeoPoint mLl;
    private GeoPoint mSpn;

    public YandexGeocoderRequest(String query) {
        mGeocode = query;
        mPoint = null;
    }

    public YandexGeocoderRequest(GeoPoint point) {
        mGeocode = point.format();
        mPoint = point;
    }

    public void setLl(GeoPoint ll) {
        mLl = ll;
    }

    public void setSpn(GeoPoint spn) {
        mSpn = spn;
    }

    /**
     * The point of a reverse lookup, null for a text search.
     */
    Position getPosition() {
        return mPoint == null ? null : new Position(mPoint.mLatitude, mPoint.mLongitude);
    }

    /**
     * The area is sent only when both its centre and its span are known.
     */
    String toUrl() {
        final StringBuilder url = new StringBuilder(GEOCODER_URL)
                .append("?format=json&geocode=").append(encode(mGeocode));
        if (mLl != null && mSpn != null) {
            url.append("&ll=").append(encode(mLl.format())).append("&spn=").append(encode(mSpn.format()));
        }
        return url.append("&results=").append(RESULTS).toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A point or a span, longitude first as the geocoder expects.
     */
    public static class GeoPoint {

        private final double mLongitude;
        private final double mLatitude;

        public GeoPoint(double longitude, double latitude) {
            mLongitude = longitude;
            mLatitude = latitude;
        }

        private String format() {
            return String.format(Locale.US, "%.6f,%.6f", mLongitude, mLatitude);
        }
    }
}
