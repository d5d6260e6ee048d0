/*
 * A single no-argument callback that its implementer runs on a my-location click.
 */
package taxi.gps.client.core;

public interface OnMyLocationClickListener {

    void onMyLocationClick();
}
