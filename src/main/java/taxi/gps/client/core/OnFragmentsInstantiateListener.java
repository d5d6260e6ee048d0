package taxi.gps.client.core;

/**
 * Told once every fragment a screen waits for exists.
 */
public interface OnFragmentsInstantiateListener {

    void onFragmentsInstantiated();
}
