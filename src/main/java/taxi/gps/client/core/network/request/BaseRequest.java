package taxi.gps.client.core.network.request;

/**
 * Base of every request body; HttpRequest sends it as JSON.
 */
public class BaseRequest {

    public BaseRequest() {
    }
}
