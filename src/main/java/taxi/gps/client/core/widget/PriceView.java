/*
 * A text view whose only addition is setPrice; its three constructors pass straight to
 * RobotoTextView, so fonts and XML attributes work as there.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import taxi.gps.client.core.R;

/**
 * Shows an amount with two decimals and the currency, e.g. 12.3 gives "12.30 BYN".
 */
public class PriceView extends RobotoTextView {

    public PriceView(Context context) {
        super(context);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The double goes in unrounded as the single argument of price_format, so the resource's
     * pattern decides decimals and currency.
     */
    public void setPrice(double price) {
        setText(getContext().getString(R.string.price_format, price));
    }
}
