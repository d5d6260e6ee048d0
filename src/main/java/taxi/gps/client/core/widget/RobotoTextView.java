/*
 * TextView whose only addition is setCustomTypeface; its three constructors pass straight to
 * TextView, and PriceView builds on it.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies whatever typeface the Font returns; a null font throws before the view changes.
     */
    public void setCustomTypeface(Font font) {
        setTypeface(font.getTypeface());
    }
}
