/*
 * Supplies the client-specific pieces that AbstractLoginActivity asks for: the promo-code
 * fragment, the home screen to open after login, the service type, and handling of a restored
 * session. onStoreResponse keeps the user's position and stores the ticket both in preferences and
 * in ClientAccountData. It also saves the profile to preferences, the same profile
 * ClientProfileActivity loads for editing.
 */
package com.veldazo.client.activities;

import android.support.v4.app.Fragment;

import com.veldazo.client.data.ClientAccountData;
import com.veldazo.client.fragments.GetPromoCodeFragment;
import com.veldazo.client.utils.PreferensUtils;

import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.AbstractLoginActivity;
import taxi.gps.client.core.data.Benefits;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.network.response.RestoreResponse;

public class LoginActivity extends AbstractLoginActivity {

    @Override
    protected Fragment getGetPromoCodeFragment() {
        return new GetPromoCodeFragment();
    }

    /**
     * Opens ClientHomeActivity and passes along the order, the driver list and the benefits
     * received at login.
     */
    @Override
    protected void goHome(DriverAcceptedOrder order, List<Profile> drivers, Benefits benefits) {
       startHomeActivity(order, ClientHomeActivity.class, drivers, benefits);
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return null;
    }

    @Override
    protected void onStoreResponse(RestoreResponse response) {
        // response.getProfile() must be non-null, since both its position and the profile itself
        // are stored from it.
        AbstractApplication.setCurrentUserPosition(response.getProfile().getPosition());
        PreferensUtils.getInstance().storeTicket(response.getTicket());
        ClientAccountData.getInstance().setTicket(response.getTicket());
        PreferensUtils.getInstance().saveProfile(response.getProfile());
    }

    @Override
    protected int getServiceType() {
        return 24;
    }

    @Override
    protected String getLicense() {
        return "";
    }
}
