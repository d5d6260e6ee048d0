package taxi.gps.client.core.network.response;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Error;

/**
 * Base of every reply. errorCode is absent or 0 when the request succeeded.
 */
public class BaseResponse {

    @SerializedName("errorCode")
    private Integer errorCode;

    public boolean noError() {
        return errorCode == null || errorCode == 0;
    }

    /**
     * Null when there is no error.
     */
    public Error getError() {
        return noError() ? null : Error.findByCode(errorCode);
    }

    public void setError(Error error) {
        errorCode = error == null ? null : error.getCode();
    }
}
