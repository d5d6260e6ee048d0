package taxi.gps.client.core.data;

import java.io.Serializable;

/**
 * The client's current order with everything the server knows of it: the driver once one took
 * it, the reject reason, the final cost and the driver's arrival estimate.
 */
public class DriverAcceptedOrder implements Serializable {

    private int id;
    /**
     * An OrderStatus id.
     */
    private int status;
    private Address from;
    private Address where;
    private Profile customer;
    private Profile taxist;
    /**
     * A Reason code, set when the order was rejected.
     */
    private Integer reason;
    /**
     * Set once the order is completed.
     */
    private Double cost;
    private String arriveIn;

    public DriverAcceptedOrder() {
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Address getFrom() {
        return from;
    }

    /**
     * May be null: the destination is optional.
     */
    public Address getWhere() {
        return where;
    }

    public Profile getCustomer() {
        return customer;
    }

    public Profile getTaxist() {
        return taxist;
    }

    public Integer getReason() {
        return reason;
    }

    public Double getCost() {
        return cost;
    }

    public String getArriveIn() {
        return arriveIn;
    }
}
