/*
 * A latitude and longitude pair in degrees, built either from two numbers or from an Android
 * Location, whose other fields are dropped.
 */
package taxi.gps.client.core.data;

import android.location.Location;

import java.io.Serializable;

public class Position implements Serializable {

    private double latitude;
    private double longitude;

    public Position() {
    }

    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Position(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
