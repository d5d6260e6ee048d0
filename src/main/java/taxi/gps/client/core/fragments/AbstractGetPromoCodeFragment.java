/*
 * Reads the phone and promo code from the form and passes them to the host login activity's
 * signIn. An empty phone shows the EMPTY_PHONE alert and the request is not made.
 */
package taxi.gps.client.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taxi.gps.client.core.R;
import taxi.gps.client.core.activity.AbstractLoginActivity;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.widget.TextInput;

/**
 * The sign-in form: a phone number, which is required, and an optional promo code.
 */
public class AbstractGetPromoCodeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_get_promo_code, container, false);
        final TextInput phone = (TextInput) view.findViewById(R.id.promo_code__phone);
        final TextInput promoCode = (TextInput) view.findViewById(R.id.promo_code__code);
        view.findViewById(R.id.promo_code__sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the host to be an AbstractLoginActivity. Any other host fails
                // here with a ClassCastException.
                final AbstractLoginActivity activity = (AbstractLoginActivity) getActivity();
                // The text is trimmed first, so a phone of only spaces counts as empty.
                final String phoneText = phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneText)) {
                    activity.showAlertDialog(Error.EMPTY_PHONE);
                } else {
                    phone.hideKeyboard();
                    // The promo code is also trimmed and may be an empty string; only the phone is
                    // checked.
                    activity.signIn(phoneText, promoCode.getText().toString().trim());
                }
            }
        });
        return view;
    }
}
