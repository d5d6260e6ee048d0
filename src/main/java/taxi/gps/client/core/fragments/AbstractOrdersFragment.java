package taxi.gps.client.core.fragments;

/**
 * The orders page of a driver app's home screen; a client app has none.
 */
public abstract class AbstractOrdersFragment extends BaseFragment {
}
