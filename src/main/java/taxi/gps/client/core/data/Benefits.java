package taxi.gps.client.core.data;

import java.io.Serializable;

/**
 * Bonuses the client can still get by sharing on each social network; a used one is false.
 */
public class Benefits implements Serializable {

    private boolean facebook;
    private boolean vk;
    private boolean ok;

    public Benefits() {
    }

    public boolean isFacebook() {
        return facebook;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public boolean isVk() {
        return vk;
    }

    public void setVk(boolean vk) {
        this.vk = vk;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * True while at least one bonus is left.
     */
    public boolean isAvailable() {
        return facebook || vk || ok;
    }
}
