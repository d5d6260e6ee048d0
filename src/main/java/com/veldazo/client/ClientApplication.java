/*
 * Supplies this app's hooks to the shared application base. The session ticket is read from the
 * account data singleton, and clearing delegates to the base's main-data reset after a verbose log
 * line. A fixed list of four order statuses is reported to the base as the important ones, and the
 * profile always counts as filled in.
 */
package com.veldazo.client;

import com.veldazo.client.activities.AddressNewEditActivity;
import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.ClientProfileActivity;
import com.veldazo.client.activities.ConfirmOrderActivity;
import com.veldazo.client.activities.LoginActivity;
import com.veldazo.client.activities.PreviewOrderActivity;
import com.veldazo.client.data.ClientAccountData;

import java.util.Arrays;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.util.L;

public class ClientApplication extends AbstractApplication {

    private static final List<OrderStatus> sImportantStatues = Arrays.asList(OrderStatus.AGREE, OrderStatus.ARRIVED, OrderStatus.RESERVED, OrderStatus.REJECTED);

    /**
     * Fixed-size list of the six screen classes of this app; because it comes from Arrays.asList,
     * entries can be replaced but none can be added or removed.
     */
    public static final List<Class<? extends BaseFragmentActivity>> APP_ACTIVITIES = Arrays.asList(LoginActivity.class, ClientHomeActivity.class, AddressNewEditActivity.class, ConfirmOrderActivity.class, ClientProfileActivity.class, PreviewOrderActivity.class);

    @Override
    public Ticket getTicket() {
        return ClientAccountData.getInstance().getTicket();
    }

    @Override
    public void clear() {
        L.verbose("KillApp. ClientApp. clear");
        super.clearMainData();
    }

    @Override
    public boolean isProfileFilledIn() {
        // Returns true on every call, whatever the account data holds.
        return true;
    }

    @Override
    protected List<OrderStatus> getImportantStatuses() {
        return sImportantStatues;
    }
}
