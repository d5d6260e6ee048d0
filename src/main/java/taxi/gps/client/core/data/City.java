package taxi.gps.client.core.data;

import java.io.Serializable;

public class City implements Serializable {

    private int id;
    private String name;
    private Position center;
    /**
     * Degrees of longitude the city spans.
     */
    private double width;
    /**
     * Degrees of latitude the city spans.
     */
    private double height;
    private Tarif tarif;

    public City() {
    }

    public String getName() {
        return name;
    }

    public Position getCenter() {
        return center;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * May be null.
     */
    public Tarif getTarif() {
        return tarif;
    }
}
