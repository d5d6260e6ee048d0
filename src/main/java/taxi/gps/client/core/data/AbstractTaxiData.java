package taxi.gps.client.core.data;

/**
 * Base of the app's process-wide account holder: it keeps the session ticket.
 */
public abstract class AbstractTaxiData {

    private Ticket mTicket;

    protected AbstractTaxiData() {
    }

    /**
     * Null until a session is signed in or restored.
     */
    public Ticket getTicket() {
        return mTicket;
    }

    public void setTicket(Ticket ticket) {
        mTicket = ticket;
    }
}
