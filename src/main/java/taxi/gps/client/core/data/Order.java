package taxi.gps.client.core.data;

import java.io.Serializable;

/**
 * An order as the server returns it on creation, and as the map shows it.
 */
public class Order implements Serializable {

    private int id;
    private int status;
    private Address from;
    private Address where;
    private Profile taxist;

    public Order() {
    }

    /**
     * Copies the id, status, addresses and driver of order.
     */
    public Order(DriverAcceptedOrder order) {
        id = order.getId();
        status = order.getStatus();
        from = order.getFrom();
        where = order.getWhere();
        taxist = order.getTaxist();
    }

    public Profile getTaxist() {
        return taxist;
    }
}
