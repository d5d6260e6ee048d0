package taxi.gps.client.core.data;

import java.io.Serializable;

/**
 * A city's prices: a fixed reservation price and a price per kilometre.
 */
public class Tarif implements Serializable {

    private double reservation;
    private double perKm;

    public Tarif() {
    }

    public double getReservation() {
        return reservation;
    }
}
