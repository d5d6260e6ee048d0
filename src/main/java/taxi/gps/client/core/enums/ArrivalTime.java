package taxi.gps.client.core.enums;

/**
 * Minutes a driver may need to arrive, as shown to the user.
 */
public enum ArrivalTime {

    MIN_3("3"),
    MIN_15("15");

    private final String mVal;

    ArrivalTime(String val) {
        mVal = val;
    }

    public String getVal() {
        return mVal;
    }
}
