package taxi.gps.client.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

/**
 * Map view that tells a listener when the user drags the map.
 */
public class TouchableMapView extends MapView {

    private OnMapMoveListener mMapMoveListener;

    public TouchableMapView(Context context) {
        super(context);
    }

    public TouchableMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMapMoveListener(OnMapMoveListener listener) {
        mMapMoveListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every move event of a drag is reported, before the map handles it.
        if (mMapMoveListener != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mMapMoveListener.onMapMove();
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnMapMoveListener {
        void onMapMove();
    }
}
