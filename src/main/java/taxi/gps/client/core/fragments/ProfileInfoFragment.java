/*
 * Fills three name inputs and a phone label from the Profile in the arguments, and lets the host
 * read the edited names back trimmed. The inputs can be edited only when the IS_CLIENT argument is
 * true. A missing flag reads as false, so the names are then read-only.
 */
package taxi.gps.client.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.widget.TextInput;

/**
 * Shows a profile's names for editing and its phone. A client edits its own names; a driver's
 * names are shown only.
 */
public class ProfileInfoFragment extends BaseFragment {

    public static final String TAG = ProfileInfoFragment.class.getName();

    private TextInput mName;
    private TextInput mSurname;
    private TextInput mLastName;

    public ProfileInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_info, container, false);
        // The PROFILE argument must be present, or the next line fails on a null profile.
        final Profile profile = (Profile) getArguments().getSerializable(Extra.PROFILE.getName());
        final boolean isClient = getArguments().getBoolean(Extra.IS_CLIENT.getName());
        mName = (TextInput) view.findViewById(R.id.profile_info__name);
        mSurname = (TextInput) view.findViewById(R.id.profile_info__surname);
        mLastName = (TextInput) view.findViewById(R.id.profile_info__last_name);
        ((TextView) view.findViewById(R.id.profile_info__phone)).setText(profile.getPhone());
        // The inputs are filled only on first creation, so after a recreate the profile does not
        // overwrite them.
        if (savedInstanceState == null) {
            mName.setText(profile.getName());
            mSurname.setText(profile.getSurname());
            mLastName.setText(profile.getLastName());
        }
        // Only the inner edit text is disabled; the TextInput itself is not.
        mName.getEditText().setEnabled(isClient);
        mSurname.getEditText().setEnabled(isClient);
        mLastName.getEditText().setEnabled(isClient);
        return view;
    }

    /**
     * Works only after onCreateView has set the inputs; each getter returns trimmed text.
     */
    public String getInputName() {
        return mName.getText().toString().trim();
    }

    public String getInputSurname() {
        return mSurname.getText().toString().trim();
    }

    public String getInputLastName() {
        return mLastName.getText().toString().trim();
    }
}
