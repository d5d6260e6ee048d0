package taxi.gps.client.core.exception;

/**
 * Thrown where a job needs the network and the device has no connection.
 */
public class NoInternetConnection extends Exception {
}
