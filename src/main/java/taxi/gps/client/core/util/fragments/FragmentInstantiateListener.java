package taxi.gps.client.core.util.fragments;

/**
 * Told the tag of each fragment once its views exist.
 */
public interface FragmentInstantiateListener {

    void onFragmentInstantiated(String tag);
}
