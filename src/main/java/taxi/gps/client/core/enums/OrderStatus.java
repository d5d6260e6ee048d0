package taxi.gps.client.core.enums;

/**
 * An order's state; the id is what the server sends. UNKNOWN means there is no order.
 */
public enum OrderStatus {

    UNKNOWN(0),
    SUBMITTED(1),
    RESERVED(2),
    AGREE(3),
    ARRIVED(4),
    IN_PROGRESS(5),
    COMPLETED(6),
    CANCELED(7),
    REJECTED(8),
    DRIVER_POSSIBLE_OFFLINE(9);

    private final int mId;

    OrderStatus(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Null for a null or unknown id.
     */
    public static OrderStatus findById(Integer id) {
        if (id == null) {
            return null;
        }
        for (OrderStatus status : values()) {
            if (status.mId == id) {
                return status;
            }
        }
        return null;
    }
}
