/*
 * Builds an osmdroid map from up to three markers read from the fragment arguments: driver, pickup
 * and destination. A marker is skipped when it is missing or has no position. The subclass picks
 * the marker to centre on and sets the zoom once the overlay is in place. After the activity is
 * created, a listening host is told the fragments exist. setParentView uses the map view made in
 * onCreateView, so it must not be called before that.
 */
package taxi.gps.client.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.OnFragmentsInstantiateListener;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.widget.TouchableMapView;

/**
 * A map of one order: the markers given in the arguments, centred and zoomed by the subclass.
 */
public abstract class AbstractOrderMapFragment extends BaseFragment {

    public static final String ARG_DRIVER_MARKER_INFO = "AbstractOrderMapFragment.ARG_DRIVER_MARKER_INFO";
    public static final String ARG_FROM_MARKER_INFO = "AbstractOrderMapFragment.ARG_FROM_MARKER_INFO";
    /**
     * Absent when the order has no destination.
     */
    public static final String ARG_TO_MARKER_INFO = "AbstractOrderMapFragment.ARG_TO_MARKER_INFO";

    /**
     * Serializable so it can travel in the fragment arguments. Its position may be null, and then
     * no marker is drawn for it.
     */
    public static class MarkerInfo implements Serializable {
        private final Position mPosition;
        private final String mTitle;
        private final int mDrawableRes;

        public MarkerInfo(Position position, String title, int drawableRes) {
            mPosition = position;
            mTitle = title;
            mDrawableRes = drawableRes;
        }
    }

    private TouchableMapView mMapView;

    protected abstract MarkerInfo getMarkerToCenter();

    protected abstract void zoomTo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made in code rather than inflated, and returned as the fragment's root view.
        mMapView = new TouchableMapView(getActivity());
        mMapView.setMultiTouchControls(true);
        final List<OverlayItem> items = new ArrayList<OverlayItem>();
        // The markers are listed in the order driver, from, to. An absent argument yields null and
        // is skipped.
        for (MarkerInfo info : new MarkerInfo[]{getDriverMarkerInfo(), getFromMarkerInfo(), getToMarkerInfo()}) {
            if (info != null && info.mPosition != null) {
                // The title is used as both the item's title and its snippet.
                final OverlayItem item = new OverlayItem(info.mTitle, info.mTitle,
                        new GeoPoint(info.mPosition.getLatitude(), info.mPosition.getLongitude()));
                item.setMarker(getResources().getDrawable(info.mDrawableRes));
                items.add(item);
            }
        }
        // Both gesture handlers return false, so the overlay does not consume taps or long presses
        // on markers.
        mMapView.getOverlays().add(new ItemizedIconOverlay<OverlayItem>(getActivity(), items,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        return false;
                    }

                    @Override
                    public boolean onItemLongPress(int index, OverlayItem item) {
                        return false;
                    }
                }));
        // A null marker, or one without a position, leaves the map at its default centre.
        final Position center = convertToPosition(getMarkerToCenter());
        if (center != null) {
            mMapView.getController().setCenter(new GeoPoint(center.getLatitude(), center.getLongitude()));
        }
        // zoomTo can reach the map through getMapView, because mMapView is already set here.
        zoomTo();
        return mMapView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof OnFragmentsInstantiateListener) {
            ((OnFragmentsInstantiateListener) getActivity()).onFragmentsInstantiated();
        }
    }

    /**
     * Keeps the scroll view from taking the map's drags.
     */
    public void setParentView(final ScrollView parent) {
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down or moving, the scroll view may not intercept; on
                // ACTION_UP it may again. Returning false still lets the map handle the event
                // itself.
                parent.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });
    }

    protected TouchableMapView getMapView() {
        return mMapView;
    }

    /**
     * Needs the arguments to be set. An absent key yields null.
     */
    protected MarkerInfo getDriverMarkerInfo() {
        return (MarkerInfo) getArguments().getSerializable(ARG_DRIVER_MARKER_INFO);
    }

    protected MarkerInfo getFromMarkerInfo() {
        return (MarkerInfo) getArguments().getSerializable(ARG_FROM_MARKER_INFO);
    }

    protected MarkerInfo getToMarkerInfo() {
        return (MarkerInfo) getArguments().getSerializable(ARG_TO_MARKER_INFO);
    }

    protected Position convertToPosition(MarkerInfo info) {
        return info == null ? null : info.mPosition;
    }
}
