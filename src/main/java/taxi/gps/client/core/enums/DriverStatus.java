package taxi.gps.client.core.enums;

/**
 * A driver's state as Profile.status carries it.
 */
public enum DriverStatus {

    FREE(1),
    BUSY(2);

    private final int mStatus;

    DriverStatus(int status) {
        mStatus = status;
    }

    /**
     * Null for a status that is not known.
     */
    public static DriverStatus findByStatus(int status) {
        for (DriverStatus s : values()) {
            if (s.mStatus == status) {
                return s;
            }
        }
        return null;
    }
}
