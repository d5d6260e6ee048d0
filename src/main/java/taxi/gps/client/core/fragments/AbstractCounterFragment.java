package taxi.gps.client.core.fragments;

/**
 * The counter page of a driver app's home screen; a client app has none.
 */
public abstract class AbstractCounterFragment extends BaseFragment {
}
