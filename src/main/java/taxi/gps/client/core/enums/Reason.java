package taxi.gps.client.core.enums;

import taxi.gps.client.core.R;

/**
 * Why an order was rejected. The text of getRes() completes the sentence
 * "The order was cancelled: %s".
 */
public enum Reason {

    NO_FREE_CARS(1, R.string.reason_no_free_cars),
    DRIVER_REFUSED(2, R.string.reason_driver_refused),
    CLIENT_NOT_ANSWERING(3, R.string.reason_client_not_answering),
    ADDRESS_NOT_FOUND(4, R.string.reason_address_not_found);

    private final int mCode;
    private final int mRes;

    Reason(int code, int res) {
        mCode = code;
        mRes = res;
    }

    public int getRes() {
        return mRes;
    }

    /**
     * Null for a null or unknown code.
     */
    public static Reason findByReasonCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (Reason reason : values()) {
            if (reason.mCode == code) {
                return reason;
            }
        }
        return null;
    }
}
