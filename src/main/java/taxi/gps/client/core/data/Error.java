package taxi.gps.client.core.data;

import taxi.gps.client.core.R;

/**
 * An error a request can end in. The server sends the code as errorCode; the negative codes are
 * the client's own.
 */
public enum Error {

    NO_INTERNET(-2, R.string.err_no_internet),
    UNKNOWN(-1, R.string.err_unknown),
    INVALID_TICKET(1, R.string.err_invalid_ticket),
    EMPTY_PHONE(2, R.string.err_empty_phone),
    /**
     * The order is not in a state that allows the action; the reply carries the order's status.
     */
    ILLEGAL_OPERATION(3, R.string.err_illegal_operation),
    LAST_ORDER_HAS_NOT_BEEN_COMPLETED(4, R.string.err_last_order_has_not_been_completed),
    ORDER_TIME_EXPIRED(5, R.string.err_order_time_expired),
    ORDER_NOT_FOUND(6, R.string.err_order_not_found),
    BENEFIT_ALREADY_USED(7, R.string.err_benefit_already_used),
    NO_ROUTE(8, R.string.err_no_route);

    private final int mCode;
    private final int mResMessage;

    Error(int code, int resMessage) {
        mCode = code;
        mResMessage = resMessage;
    }

    public int getCode() {
        return mCode;
    }

    public int getResMessage() {
        return mResMessage;
    }

    /**
     * Null for a null or 0 code (no error), UNKNOWN for a code that is not listed.
     */
    public static Error findByCode(Integer code) {
        if (code == null || code == 0) {
            return null;
        }
        for (Error error : values()) {
            if (error.mCode == code) {
                return error;
            }
        }
        return UNKNOWN;
    }
}
