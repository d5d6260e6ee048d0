/*
 * Shows the post-trip feedback screen: the order cost, the driver's car description and a text
 * input, with send and close buttons that call back to the host activity. newFragment packs the
 * cost and the driver into the arguments through the inherited createBundle. onCreateView reads
 * them back under ARG_COST and ARG_DRIVER, so the fragment has to be created through newFragment.
 * The listener is taken from the activity in onAttach.
 */
package com.veldazo.client.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldazo.client.R;

import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.widget.PriceView;
import taxi.gps.client.core.widget.RobotoTextView;
import taxi.gps.client.core.widget.TextInput;

public class FeedbackOrderFragment extends AbstractCompleteOrderFragment {

    public static final String TAG = FeedbackOrderFragment.class.getSimpleName();

    private OnFeedbackListener mListener;

    public interface OnFeedbackListener {
        void onFeedbackSend(String feedback);

        void onFeedbackClose();

    }

    /**
     * Use this factory rather than the constructor so onCreateView finds its arguments; the driver
     * is later read back with getSerializable and cast to Profile.
     */
    public static FeedbackOrderFragment newFragment(double cost, Profile driver) {
        FeedbackOrderFragment fragment = new FeedbackOrderFragment();
        fragment.setArguments(createBundle(cost, driver));
        return fragment;
    }

    /**
     * The host activity should implement OnFeedbackListener; otherwise mListener stays null and
     * both buttons do nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFeedbackListener) {
            mListener = (OnFeedbackListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, null);

        Bundle args = getArguments();
        // An empty bundle is rejected up front; without it the cost would read as 0.0 and the
        // driver as null.
        if (args.isEmpty()) {
            throw new IllegalArgumentException("You must pass Arguments!");
        }
        // Sets the action bar title to the leave-feedback string only when the inherited action
        // bar listener is present.
        if (mActionbarListener != null) {
            mActionbarListener.onActionbarChange(getString(R.string.title_leave_feedback), true);
        }
        double cost = args.getDouble(ARG_COST);
        PriceView price = (PriceView) v.findViewById(R.id.fragment_feedback_cost);
        price.setPrice(cost);

        v.findViewById(R.id.fragment_feedback_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFeedbackClose();
                }
            }
        });
        final TextInput input = (TextInput) v.findViewById(R.id.fragment_feedback_input);
        v.findViewById(R.id.fragment_feedback_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Sends whatever text is in the input, including an empty string.
                    mListener.onFeedbackSend(input.getText().toString());
                }
            }
        });

        Profile driver = (Profile) args.getSerializable(ARG_DRIVER);
        RobotoTextView driverInfo = (RobotoTextView) v.findViewById(R.id.fragment_feedback_driver_info);
        driverInfo.setText(driver.formatDriverCarName());
        return v;
    }

}
