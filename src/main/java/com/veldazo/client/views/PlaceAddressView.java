/*
 * Compound view showing a "from" and a "where" address, inflated from a layout. Taps on either row
 * are forwarded to an OnAddressEditListener, while setAddressType records which of the two is
 * being chosen and reports it to an OnAddressTypeSelectedListener. The setters and cleanLocations
 * keep the stored Address objects and the shown text in step.
 */
package com.veldazo.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veldazo.client.R;

import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.widget.HintValueView;
import taxi.gps.client.core.widget.TextInput;

public class PlaceAddressView extends LinearLayout {

    private HintValueView mFromView;
    private HintValueView mWhereView;

    private Address.Type mType;
    private Address mFromAddress;
    private Address mWhereAddress;

    private OnAddressTypeSelectedListener mListener;
    private OnAddressEditListener mEditChangeListener;

    public PlaceAddressView(final Context context) {
        this(context, null);
    }

    public PlaceAddressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceAddressView(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs);
    }

    /**
     * Starts with the FROM type and empty Address objects, so the getters return non-null values
     * before any address is set.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_place_address, this);
        setVisibility(View.VISIBLE);
        mType = Address.Type.FROM;
        mFromAddress = new Address();
        mWhereAddress = new Address();
        mFromView = (HintValueView) findViewById(R.id.place_address_from);
        // Both row listeners check for null, so a tap before setOnAddressChangeListener is called
        // is simply ignored.
        mFromView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEditChangeListener != null) {
                    mEditChangeListener.onAddressFromChange();
                }
            }
        });
        mWhereView = (HintValueView) findViewById(R.id.place_address_where);
        mWhereView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEditChangeListener != null) {
                    mEditChangeListener.onAddressWhereChange();
                }
            }
        });
    }

    public final void setOnAddressTypeSelectedListener(OnAddressTypeSelectedListener listener) {
        mListener = listener;
    }

    public final void setOnAddressChangeListener(OnAddressEditListener listener) {
        mEditChangeListener = listener;
    }

    /**
     * Unlike setEnabled, this also changes whether the two rows are clickable.
     */
    public final void setInteractionsEnabled(boolean isEnabled) {
        mFromView.setEnabled(isEnabled);
        mFromView.setClickable(isEnabled);
        mWhereView.setEnabled(isEnabled);
        mWhereView.setClickable(isEnabled);
    }

    /**
     * A null address clears the shown text and is stored as null, so getFromAddress can then
     * return null, whereas after cleanLocations it returns a fresh empty Address.
     */
    public final void setFromAddress(Address address) {
        if (address == null)
            mFromView.setValue("");
        else
            mFromView.setValue(address.getDescription());
        mFromAddress = address;
    }

    /**
     * Passes the enabled state to both rows but leaves their clickability as it was.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mWhereView.setEnabled(enabled);
        mFromView.setEnabled(enabled);
    }

    public final void setWhereAddress(Address address) {
        if (address == null)
            mWhereView.setValue("");
        else
            mWhereView.setValue(address.getDescription());
        mWhereAddress = address;
    }

    public final Address getFromAddress() {
        return mFromAddress;
    }

    public final Address getWhereAddress() {
        return mWhereAddress;
    }

    public final void cleanLocations() {
        mFromAddress = new Address();
        mWhereAddress = new Address();
        mFromView.setValue("");
        mWhereView.setValue("");
    }

    /**
     * Notifies the listener on every call, even when the type does not change.
     */
    public void setAddressType(Address.Type type) {
        mType = type;
        if (mListener != null) {
            mListener.onAddressTypeSelected(mType);
        }
    }

    public final Address.Type getAddressType() {
        return mType;
    }

    /**
     * Maps the touched input to an address type by its view id; touches from any other view are
     * ignored.
     */
    private final TextInput.OnInputTouchListener mInputTouchListener = new TextInput.OnInputTouchListener() {

        @Override
        public void onInputTouch(View view) {
            if (view.getId() == R.id.place_address_from) {
                setAddressType(Address.Type.FROM);
            } else if (view.getId() == R.id.place_address_where) {
                setAddressType(Address.Type.WHERE);
            }
        }
    };

    public interface OnAddressTypeSelectedListener {
        void onAddressTypeSelected(Address.Type type);
    }

    public interface OnAddressEditListener {
        void onAddressFromChange();

        void onAddressWhereChange();
    }
}
