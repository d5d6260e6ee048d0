/*
 * Registration step fragments extend this and implement validate() for their input.
 */
package com.veldazo.client.fragments.base;

import android.support.v4.app.Fragment;

public abstract class BaseRegistrationStepFragment extends Fragment {
    public abstract boolean validate();
}
