package taxi.gps.client.core.data;

import java.io.Serializable;

public class Address implements Serializable {

    /**
     * Which end of an order an address is: where the client is picked up, or where they go.
     */
    public enum Type {
        FROM,
        WHERE
    }

    private Position position;
    private String description;

    public Address() {
    }

    public Address(Position position, String description) {
        this.position = position;
        this.description = description;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
