package taxi.gps.client.core.fragments;

import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.network.yandex.OnYandexAddressResultListener;
import taxi.gps.client.core.util.fragments.FragmentInstantiateListener;

/**
 * The home map page: the user's position with its address, the drivers around and the order,
 * drawn by the subclass's map displayer.
 */
public abstract class AbstractHomeMapFragment extends BaseFragment implements OnYandexAddressResultListener {

    public interface OnAddressDetectingListener {
        void onAddressDetectingStart();

        void onAddressDetectingStop();
    }

    private Address mUserAddress;
    /**
     * Whether the map was centred on the user since the last resetUserCenterFlag.
     */
    private boolean isUserCentered;

    public abstract void setOrderStatus(OrderStatus status);

    public abstract void handleOrderCreated();

    public abstract boolean isOrderAddressValid();

    public abstract void displayAgrredOrder(Position driver);

    public abstract void resetFlags();

    protected abstract boolean isDriver();

    protected abstract AbstractMapViewDisplayer getMapDisplayer();

    protected abstract void handleReceivedProfiles(List<Profile> profiles);

    /**
     * Called once the user's position has its address, which getUserPosition returns from then on.
     */
    protected abstract void handleReceivedUserAddress(Address address);

    /**
     * Finds the address of a new user position.
     */
    protected abstract void processReceivedUserPosition(Position position);

    public void setProfiles(List<Profile> profiles) {
        getMapDisplayer().setProfiles(profiles);
        handleReceivedProfiles(profiles);
        displayMarkers();
    }

    public void setOrder(Order order) {
        getMapDisplayer().setOrder(order);
        displayMarkers();
    }

    public void displayMarkers() {
        getMapDisplayer().displayMarkers();
    }

    public void centerByPosition(Position position) {
        getMapDisplayer().centerTo(position);
    }

    public void centerUserOnMap() {
        if (mUserAddress != null) {
            centerByPosition(mUserAddress.getPosition());
        }
    }

    /**
     * The user's position with its address; null until the first one is found.
     */
    public Address getUserPosition() {
        return mUserAddress;
    }

    protected void setUserAddressPosition(Address address) {
        mUserAddress = address;
        handleReceivedUserAddress(address);
    }

    /**
     * Puts the user's marker there, centres the map on the first position after
     * resetUserCenterFlag, and looks up the position's address.
     */
    public void setUserPosition(Position position) {
        if (position != null) {
            getMapDisplayer().setUserPosition(position);
            if (!isUserCentered) {
                isUserCentered = true;
                centerByPosition(position);
            }
            processReceivedUserPosition(position);
        }
    }

    public void resetUserCenterFlag() {
        isUserCentered = false;
    }

    /**
     * Shows the last position known from sign-in, or the city's centre, until a fix arrives.
     */
    protected void displayLastCachedLocation() {
        final Position cached = AbstractApplication.getCurrentUserPosition();
        final City city = AbstractApplication.getApp().getCity();
        if (cached != null) {
            getMapDisplayer().setUserPosition(cached);
            centerByPosition(cached);
        } else if (city != null) {
            centerByPosition(city.getCenter());
        }
        displayMarkers();
    }

    protected void notifyFragmentInstantiated(String tag) {
        if (getActivity() instanceof FragmentInstantiateListener) {
            ((FragmentInstantiateListener) getActivity()).onFragmentInstantiated(tag);
        }
    }
}
