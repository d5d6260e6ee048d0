package com.veldazo.client.fragments;

import android.app.Activity;
import android.os.Bundle;

import taxi.gps.client.core.OnActionbarChangeListener;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.fragments.BaseFragment;

/**
 * Base for order-completion fragments. createBundle packs the price and driver profile under the
 * ARG_ keys for subclasses to read back. onAttach stores the host as the action bar listener only
 * if it implements that interface. Otherwise mActionbarListener stays null, so users must check
 * it.
 */
public abstract class AbstractCompleteOrderFragment extends BaseFragment {

    public static final String ARG_DRIVER = "CostOrderFragment.ARG_DRIVER";
    public static final String ARG_COST = "CostOrderFragment.ARG_COST";

    protected AbstractCompleteOrderFragment() {
    }

    protected static Bundle createBundle(double price, Profile driver) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DRIVER, driver);
        args.putDouble(ARG_COST, price);
        return args;
    }

    protected OnActionbarChangeListener mActionbarListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnActionbarChangeListener) {
            this.mActionbarListener = (OnActionbarChangeListener) activity;
        }
    }
}
