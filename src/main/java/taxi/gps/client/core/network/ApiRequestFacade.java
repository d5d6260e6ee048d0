/*
 * Wraps HttpRequest. makeHttpRequest turns a UICallback into a Message through buildUiMessage and
 * runs the request on the cached executor. approveOrder and cancelOrder both POST an
 * OrderActionRequest that holds only the ticket; they differ only in the method name passed to
 * getUrl.
 */
package taxi.gps.client.core.network;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * Starts requests in the background; each reply, or null, reaches its callback on the main thread.
 */
public final class ApiRequestFacade {

    /**
     * No instances; every entry point is static.
     */
    private ApiRequestFacade() {
    }

    public static <T> void makeHttpRequest(UICallback<T> callback, HttpRequest.RequestParam<T> param) {
        // Returns at once. The result arrives later through the message built from the callback.
        AsyncExecutor.startTaskInCached(new HttpRequest<T>(AbstractApplication.buildUiMessage(callback), param));
    }

    public static void approveOrder(Ticket ticket, UICallback<StatusResponse> callback, Locale locale) {
        sendOrderAction("ApproveOrder", ticket, callback, locale);
    }

    public static void cancelOrder(Ticket ticket, UICallback<StatusResponse> callback, Locale locale) {
        sendOrderAction("CancelOrder", ticket, callback, locale);
    }

    private static void sendOrderAction(String method, Ticket ticket, UICallback<StatusResponse> callback,
                                        Locale locale) {
        // Each order action also sends the locale and the app's version code.
        makeHttpRequest(callback, new HttpRequest.RequestParam<StatusResponse>(
                HttpRequest.getUrl(method),
                HttpRequest.RequestType.POST,
                new OrderActionRequest(ticket),
                StatusResponse.class,
                locale,
                AbstractApplication.getVersionCode()));
    }

    /**
     * The body of an action on the account's current order.
     */
    private static class OrderActionRequest extends BaseRequest {

        /**
         * Sent under the JSON key token, the same key the other request bodies use for the ticket.
         */
        @SerializedName("token")
        private final Ticket token;

        OrderActionRequest(Ticket token) {
            this.token = token;
        }
    }
}
