package taxi.gps.client.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text line for the network traffic on the map screen.
 */
public class NetworkTrafficView extends TextView {

    public NetworkTrafficView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkTrafficView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
