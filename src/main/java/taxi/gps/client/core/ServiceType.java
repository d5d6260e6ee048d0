package taxi.gps.client.core;

/**
 * The kind of service an order asks for; the id is sent as CreateOrderRequest.serviceType.
 */
public enum ServiceType {

    PASSENGER(1);

    private final int mId;

    ServiceType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
