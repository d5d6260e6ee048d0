package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import taxi.gps.client.core.R;

/**
 * Class provides widget for numbering specific elements like indicators where
 * you can specify element count, then current position in array which is
 * indicated by bigger text size.
 * 
 */
public class NumberIndicatorView extends LinearLayout {
    private int mNumberOfMaxIndicators;
    private int mCurrentPosition;

    private float mTextSizeDefault;
    private float mTextSizeSelected;

    public NumberIndicatorView(Context context) {
        this(context, null);
    }

    public NumberIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);

        Resources resources = getResources();
        float scrDensity = resources.getDisplayMetrics().density;
        // setTextSize(float) takes sp, so pixels are divided by density, e.g. 24 px at density 2.0
        // gives 12.
        mTextSizeDefault = resources.getDimensionPixelSize(R.dimen.text_size__small_plus) / scrDensity;
        mTextSizeSelected = resources.getDimensionPixelSize(R.dimen.text_size__normal_plus) / scrDensity;
    }

    /**
     * Function irrespective of position, just adds max views(position
     * indicators)
     * 
     * @param maxNumOfIndicators number of indicators to add, 0 or more
     */
    public void initIndicators(int maxNumOfIndicators) {
        // Views are removed before validation, so a negative count throws with the row already
        // empty.
        removeAllViews();
        // Saves number of maximum indicators, then programmatically adds views
        if (maxNumOfIndicators < 0) {
            throw new IllegalArgumentException("Max number of indicators should be positive value or 0!");
        }
        mNumberOfMaxIndicators = maxNumOfIndicators;

        // The weight sum equals the count, and each label has weight 1, giving equal widths.
        setWeightSum(mNumberOfMaxIndicators);
        // Adds views - one for each indicator
        for (int i = 0; i < mNumberOfMaxIndicators; i++) {
            // Labels are 1-based: index 0 shows "1".
            addView(createTextView(String.valueOf(i + 1)));
        }
    }

    /**
     * Validates number of real indicators and resets position to the first one
     * 
     * @param numberOfRealIndicators
     *            , 0 or more
     */
    public final void setNumberOfRealIndicators(int numberOfRealIndicators) {
        // The count is only checked. Nothing keeps it, and the position resets to the first label.
        if (numberOfRealIndicators < 0) {
            throw new IllegalArgumentException("Number of real indicators should be positive value or 0!");
        }
        setIndicatorPosition(0);
    }

    /**
     * Sets current position that will be displayed
     * 
     * @param position
     */
    public final void setIndicatorPosition(int position) {
        // The upper bound is inclusive: a position equal to the label count is accepted, and then
        // no label is highlighted.
        if (position < 0 || position > mNumberOfMaxIndicators) {
            throw new IllegalArgumentException("Position is out of bounds!");
        }
        mCurrentPosition = position;
        display();
    }

    private final RobotoTextView createTextView(String text) {
        RobotoTextView textView = new RobotoTextView(getContext());
        textView.setText(text);
        // The custom typeface is skipped in the layout editor preview.
        if (!isInEditMode()) {
            textView.setCustomTypeface(Font.LIGHT);
        }
        textView.setTextColor(getResources().getColor(R.color.text_secondary));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);

        textView.setTextSize(mTextSizeDefault);
        return textView;
    }

    /**
     * Displays marker and all other controlled by position
     * 
     */
    private final void display() {
        // Same bounds as setIndicatorPosition, rechecked because display relies on them.
        if (mCurrentPosition < 0 || mCurrentPosition > mNumberOfMaxIndicators) {
            throw new IllegalStateException("Current position is out of bounds!");
        }
        int numberOfIndicators = getChildCount();
        // Fewer children than the maximum is allowed, since the loop walks the real children; more
        // throws.
        if (numberOfIndicators > mNumberOfMaxIndicators) {
            throw new IllegalStateException("Number of childs does not match to the max number of indicators!");
        }

        for (int i = 0; i < numberOfIndicators; i++) {
            RobotoTextView view = (RobotoTextView) getChildAt(i);
            // Non-selected labels are reset each pass, which clears the previous highlight.
            if (i == mCurrentPosition) {
                if (!isInEditMode()) {
                    view.setCustomTypeface(Font.LIGHT);
                }
                view.setTextColor(Color.WHITE);
                view.setTextSize(mTextSizeSelected);
            } else {
                view.setTextColor(getResources().getColor(R.color.text_secondary));
                view.setTextSize(mTextSizeDefault);
            }
        }
    }
}
