package taxi.gps.client.core.fragments;

import android.support.v4.app.Fragment;

import java.util.Locale;

import taxi.gps.client.core.activity.BaseFragmentActivity;

/**
 * Base of the app's fragments: alerts go through the host screen.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    /**
     * Shown by the host activity; nothing happens while the fragment is detached.
     */
    protected void showAlertDialog(String message) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showAlertDialog(message);
        }
    }

    protected Locale getLocale() {
        return getResources().getConfiguration().locale;
    }
}
