package taxi.gps.client.core;

/**
 * Lets a fragment change the action bar of the activity that holds it.
 */
public interface OnActionbarChangeListener {

    void onActionbarChange(String title, boolean haveHomeAsUp);
}
