/*
 * init inflates the layout into this view, finds its four children and sets the hint from
 * android:hint. The public setters forward to those children. setEnabled also recolours both
 * texts.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Image;

/**
 * A value under a small hint label (android:hint in XML), with an optional picture and a divider
 * below.
 */
public class HintValueView extends LinearLayout {

    /**
     * obtainStyledAttributes returns values in this array's order, so index 0 below is the hint.
     */
    private static final int[] ATTRS = {android.R.attr.hint};

    private TextView mHintView;
    private TextView mValueView;
    private PhotoView mImageView;
    private View mDivider;

    public HintValueView(Context context) {
        // With null attrs there is no XML hint, so the hint label starts empty.
        this(context, null);
    }

    public HintValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HintValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout's children directly to this view. Each
        // id below must exist in view_hint_value, or the later setters fail on null.
        LayoutInflater.from(getContext()).inflate(R.layout.view_hint_value, this);
        mHintView = (TextView) findViewById(R.id.hint_value_view__hint);
        mValueView = (TextView) findViewById(R.id.hint_value_view__value);
        mImageView = (PhotoView) findViewById(R.id.hint_value_view__image);
        mDivider = findViewById(R.id.hint_value_view__divider);

        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
        mHintView.setText(a.getText(0));
        // A TypedArray must be recycled once it has been read.
        a.recycle();
    }

    public void setValue(String value) {
        mValueView.setText(value);
    }

    public void setDividerVisibility(boolean visible) {
        mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null image hides the picture.
     */
    public void setImage(Image image) {
        if (image == null) {
            // GONE also frees the space the picture took.
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImage(image);
        }
    }

    /**
     * Also greys out the texts while disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Resources resources = getResources();
        int disabled = resources.getColor(R.color.hint_value_view__disabled);
        // On enabling, the normal colours are restored from resources, since the disabled colour
        // replaced them.
        mHintView.setTextColor(enabled ? resources.getColor(R.color.hint_value_view__hint) : disabled);
        mValueView.setTextColor(enabled ? resources.getColor(R.color.hint_value_view__value) : disabled);
    }
}
