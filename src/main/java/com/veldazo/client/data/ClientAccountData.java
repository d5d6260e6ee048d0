/*
 * Process-wide singleton holding the client's Profile. The private constructor makes getInstance
 * the only access point. The profile is null until setProfile is called.
 */
package com.veldazo.client.data;

import taxi.gps.client.core.data.AbstractTaxiData;
import taxi.gps.client.core.data.Profile;

public class ClientAccountData extends AbstractTaxiData {

    private static final ClientAccountData INSTANCE = new ClientAccountData();

    public static ClientAccountData getInstance() {
        return INSTANCE;
    }

    private ClientAccountData() {
    }

    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
