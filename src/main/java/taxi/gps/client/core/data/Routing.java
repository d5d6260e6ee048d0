package taxi.gps.client.core.data;

import java.io.Serializable;
import java.util.List;

/**
 * A route between an order's two ends, as the server works it out.
 */
public class Routing implements Serializable {

    /**
     * Metres.
     */
    private double totalDistance;
    private double totalCost;
    private List<Position> points;

    public Routing() {
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalCost() {
        return totalCost;
    }

    /**
     * The route's points in order, for the map's polyline.
     */
    public List<Position> getPoints() {
        return points;
    }
}
