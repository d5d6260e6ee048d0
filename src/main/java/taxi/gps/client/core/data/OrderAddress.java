package taxi.gps.client.core.data;

/**
 * The two ends of the order the user is putting together on the map.
 */
public class OrderAddress {

    private Address mFrom;
    private Address mWhere;

    public Address getFrom() {
        return mFrom;
    }

    public void setFrom(Address from) {
        mFrom = from;
    }

    public Address getWhere() {
        return mWhere;
    }

    public void setWhere(Address where) {
        mWhere = where;
    }

    /**
     * Valid once the start has a position; the destination is optional.
     */
    public boolean isValid() {
        return mFrom != null && mFrom.getPosition() != null;
    }
}
