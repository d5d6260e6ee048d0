/*
 * Gson fills these nested classes from the geocoder's JSON, one class for each level of the reply.
 * Every getter returns its field as parsed, so any level may be null when its key is absent. The
 * class extends BaseResponse so that a failed lookup can be returned as a reply that carries an
 * error and no data.
 */
package taxi.gps.client.core.network.yandex;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import taxi.gps.client.core.network.response.BaseResponse;

/**
 * The geocoder's reply: response.GeoObjectCollection.featureMember[].GeoObject.
 */
public class YandexGeocoderResponse extends BaseResponse {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("GeoObjectCollection")
        private GeoObjectCollection geoObjectCollection;

        public GeoObjectCollection getGeoObjectCollection() {
            return geoObjectCollection;
        }
    }

    public static class GeoObjectCollection {

        /**
         * Each featureMember element wraps exactly one GeoObject, so the wrapper level must be
         * kept for Gson to parse the list.
         */
        @SerializedName("featureMember")
        private List<Result> results;

        public List<Result> getResults() {
            return results;
        }
    }

    public static class Result {

        @SerializedName("GeoObject")
        private GeoObject geoObject;

        public GeoObject getGeoObject() {
            return geoObject;
        }
    }

    public static class GeoObject {

        private String name;
        private String description;
        /**
         * The JSON key is capitalised, while name and description are matched by their field
         * names.
         */
        @SerializedName("Point")
        private Point point;
        /**
         * The address line is reached through this field, then GeocoderMetaData, AddressDetails
         * and Country.
         */
        private MetaDataProperty metaDataProperty;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Point getPoint() {
            return point;
        }

        public MetaDataProperty getMetaDataProperty() {
            return metaDataProperty;
        }
    }

    public static class Point {

        /**
         * "longitude latitude"
         */
        private String pos;

        public String getPos() {
            return pos;
        }
    }

    public static class MetaDataProperty {

        @SerializedName("GeocoderMetaData")
        private GeocoderMetaData geocoderMetaData;

        public GeocoderMetaData getGeocoderMetaData() {
            return geocoderMetaData;
        }
    }

    public static class GeocoderMetaData {

        @SerializedName("AddressDetails")
        private AddressDetails addressDetails;

        public AddressDetails getAddressDetails() {
            return addressDetails;
        }
    }

    public static class AddressDetails {

        @SerializedName("Country")
        private Country country;

        public Country getCountry() {
            return country;
        }
    }

    public static class Country {

        /**
         * The full address text, which YandexGeocoderUtil compares to drop duplicate autocomplete
         * entries.
         */
        @SerializedName("AddressLine")
        private String addressLine;

        public String getAddressLine() {
            return addressLine;
        }
    }
}
