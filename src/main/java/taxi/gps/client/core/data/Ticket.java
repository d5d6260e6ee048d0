package taxi.gps.client.core.data;

import java.io.Serializable;

/**
 * The session ticket the server hands out at sign-in; requests send it as "token".
 */
public class Ticket implements Serializable {

    private String ticket;

    public Ticket() {
    }

    public String getTicket() {
        return ticket;
    }
}
