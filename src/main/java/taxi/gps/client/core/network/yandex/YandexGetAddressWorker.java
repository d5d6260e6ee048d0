/*
 * start builds a main-thread Message whose callback passes the result to the listener, then runs
 * findNearby on the shared cached pool. findNearby makes a blocking geocoder call and walks the
 * results in the geocoder's order. It returns the first GeoObject whose point parses and lies
 * within the precision's radius of the requested point, using the great-circle distance. Only a
 * reverse lookup of a point can succeed; a text-search request always ends as not found.
 */
package taxi.gps.client.core.network.yandex;

import android.os.Message;

import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.util.MapUtil;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * Looks up the address at a point in the background and tells the listener on the main thread.
 * The address counts as found only when it lies within the precision's radius of the point.
 */
public class YandexGetAddressWorker {

    public interface OnYandexGeAddressListener {

        /**
         * geoObject is never null.
         */
        void onYandexAddressResultFound(YandexGeocoderResponse.GeoObject geoObject);

        void onYandexAddressResultNotFound();
    }

    /**
     * Radii in metres; a smaller radius accepts fewer results. For example, a result 400 m from
     * the point is accepted at LOW and MEDIUM but not at HIGH.
     */
    public enum Precision {
        LOW(3000), MEDIUM(500), HIGH(150);

        private final int mRadiusMetres;

        Precision(int radiusMetres) {
            mRadiusMetres = radiusMetres;
        }
    }

    private final YandexGeocoderRequest mRequest;
    private final OnYandexGeAddressListener mListener;
    private final Precision mPrecision;

    public YandexGetAddressWorker(YandexGeocoderRequest request, OnYandexGeAddressListener listener,
                                  Precision precision) {
        mRequest = request;
        mListener = listener;
        mPrecision = precision;
    }

    public void start() {
        // The callback receives whatever findNearby stored in message.obj. A null covers both no
        // match and a failed lookup, and both become onYandexAddressResultNotFound.
        final Message message = AbstractApplication.buildUiMessage(new UICallback<YandexGeocoderResponse.GeoObject>() {
            @Override
            public void onUiThread(YandexGeocoderResponse.GeoObject result) {
                if (result == null) {
                    mListener.onYandexAddressResultNotFound();
                } else {
                    mListener.onYandexAddressResultFound(result);
                }
            }
        });
        // The blocking network call runs here, off the main thread; only the Message goes back to
        // it.
        AsyncExecutor.startTaskInCached(new Runnable() {
            @Override
            public void run() {
                // obj must be set before sendToTarget, or the callback would receive an empty
                // result.
                message.obj = findNearby();
                message.sendToTarget();
            }
        });
    }

    /**
     * The first result within the radius, null when there is none or the lookup failed.
     */
    private YandexGeocoderResponse.GeoObject findNearby() {
        // A text-search request has no point, so it returns null below even though the query is
        // still sent.
        final Position requested = mRequest.getPosition();
        final YandexGeocoderResponse response = YandexGeocoderWorker.geocode(mRequest);
        // An error reply may have no response object, so this return keeps the chain below from
        // being reached on failure.
        if (requested == null || !response.noError()) {
            return null;
        }
        // When there is no error, geocode has already checked that the collection exists; only the
        // list itself can still be null.
        final List<YandexGeocoderResponse.Result> results = response.getResponse().getGeoObjectCollection().getResults();
        if (results == null) {
            return null;
        }
        for (YandexGeocoderResponse.Result result : results) {
            final YandexGeocoderResponse.GeoObject geoObject = result == null ? null : result.getGeoObject();
            // Entries with no object, no point or an unparsable pos give null and are skipped.
            final Position found = geoObject == null || geoObject.getPoint() == null
                    ? null : YandexGeocoderUtil.extractPosition(geoObject.getPoint().getPos());
            // The comparison is inclusive: at HIGH a result exactly 150 m away is accepted.
            if (found != null && MapUtil.distanceInMetres(requested, found) <= mPrecision.mRadiusMetres) {
                return geoObject;
            }
        }
        return null;
    }
}
