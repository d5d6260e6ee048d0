package taxi.gps.client.core.network.yandex;

/**
 * Told what the geocoder found at a point the user picked on the map.
 */
public interface OnYandexAddressResultListener {

    void onAddressFound(YandexGeocoderResponse.GeoObject geoObject);

    void onAddressNotFound();
}
