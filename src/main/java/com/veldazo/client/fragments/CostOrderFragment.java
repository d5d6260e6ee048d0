/*
 * Shows a finished order's cost and the driver's car, read from the arguments that newFragment
 * packs. Close and feedback taps are forwarded to the host activity when it implements
 * OnCostOrderListener.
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
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.widget.PhotoView;
import taxi.gps.client.core.widget.PriceView;
import taxi.gps.client.core.widget.RobotoTextView;

public class CostOrderFragment extends AbstractCompleteOrderFragment {
	public static final String TAG = CostOrderFragment.class.getSimpleName();
	
	public interface OnCostOrderListener {
		void onCostOrderClose();
		void onCostOrderFeedback();
	}

	private OnCostOrderListener mListener;
	/**
	 * createBundle from the base class stores the cost and driver under ARG_COST and ARG_DRIVER,
	 * the keys that onCreateView reads back.
	 */
	public static CostOrderFragment newFragment(double cost, Profile driver) {
        CostOrderFragment fragment = new CostOrderFragment();
        fragment.setArguments(createBundle(cost, driver));
        return fragment;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is optional. Without it, both buttons do nothing when tapped.
		if (activity instanceof OnCostOrderListener) {
			mListener = (OnCostOrderListener) activity;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cost_complete_order, null);
		
		Bundle args = getArguments();
		if (args.isEmpty()) {
			throw new IllegalArgumentException("You must pass Arguments!");
		}
		// Sets the action bar to the completed-order title when the base class holds an action bar
		// listener.
		if (mActionbarListener != null) {
			mActionbarListener.onActionbarChange(getString(R.string.order_completed), true);
		}

		double cost = args.getDouble(ARG_COST);

		PriceView priceView = (PriceView) v.findViewById(R.id.complete_order_cost);
        priceView.setPrice(cost);
		v.findViewById(R.id.complete_order_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCostOrderClose();
				}
			}
		});
		v.findViewById(R.id.complete_order_leave_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCostOrderFeedback();
				}
			}
		});
		
		// The driver must be in the arguments, because it is dereferenced without a check. The car
		// photo shows only the first image, and only when the car exists and has images.
		Profile driver = (Profile) args.getSerializable(ARG_DRIVER);
		((RobotoTextView)v.findViewById(R.id.fragment_cost_complete_order_car_driver_info)).setText(driver.formatDriverCarName());
		PhotoView photoView = (PhotoView) v.findViewById(R.id.fragment_cost_complete_order_car_photo);
		photoView.scaleImage();
		photoView.setImageWidthAsParent();
		if (driver.getCar() != null && !CollectionUtil.isEmpty(driver.getCar().getImages())) {
			photoView.setImage(driver.getCar().getImages().get(0));
		}
		return v;
	}
	
	
}
