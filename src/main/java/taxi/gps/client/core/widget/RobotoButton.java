/*
 * Button that adds nothing of its own: each of its three constructors hands the arguments straight
 * to Button, so XML attributes and styles apply unchanged.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoButton extends Button {

    public RobotoButton(Context context) {
        super(context);
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
