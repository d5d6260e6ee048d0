package taxi.gps.client.core.network.yandex;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import taxi.gps.client.core.data.Position;

public final class YandexGeocoderUtil {

    private YandexGeocoderUtil() {
    }

    /**
     * Reads a geocoder "longitude latitude" pair; null when it is not one.
     */
    public static Position extractPosition(String pos) {
        if (pos == null) {
            return null;
        }
        final String[] parts = pos.trim().split("\\s+");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new Position(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Keeps the results that can be offered as an address, a named object with a point, and
     * drops those that show the same text as one before them (the address line, or the name
     * when there is none).
     */
    public static List<YandexGeocoderResponse.Result> filterAutocompleteResults(List<YandexGeocoderResponse.Result> results) {
        final List<YandexGeocoderResponse.Result> filtered = new ArrayList<YandexGeocoderResponse.Result>();
        if (results == null) {
            return filtered;
        }
        final Set<String> shown = new HashSet<String>();
        for (YandexGeocoderResponse.Result result : results) {
            final YandexGeocoderResponse.GeoObject geoObject = result == null ? null : result.getGeoObject();
            if (geoObject == null || TextUtils.isEmpty(geoObject.getName()) || geoObject.getPoint() == null
                    || extractPosition(geoObject.getPoint().getPos()) == null) {
                continue;
            }
            final String addressLine = getAddressLine(geoObject);
            if (shown.add(TextUtils.isEmpty(addressLine) ? geoObject.getName() : addressLine)) {
                filtered.add(result);
            }
        }
        return filtered;
    }

    private static String getAddressLine(YandexGeocoderResponse.GeoObject geoObject) {
        final YandexGeocoderResponse.MetaDataProperty meta = geoObject.getMetaDataProperty();
        if (meta == null || meta.getGeocoderMetaData() == null
                || meta.getGeocoderMetaData().getAddressDetails() == null
                || meta.getGeocoderMetaData().getAddressDetails().getCountry() == null) {
            return null;
        }
        return meta.getGeocoderMetaData().getAddressDetails().getCountry().getAddressLine();
    }
}
