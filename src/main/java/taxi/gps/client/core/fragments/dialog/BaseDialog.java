package taxi.gps.client.core.fragments.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the app's dialogs. A dialog of LOW priority does not replace a shown one of HIGH
 * priority.
 */
public class BaseDialog extends DialogFragment {

    public enum Prioritet {
        LOW, HIGH
    }

    private Prioritet mPrioritet = Prioritet.HIGH;

    public BaseDialog() {
    }

    public void setPrioritet(Prioritet prioritet) {
        mPrioritet = prioritet;
    }

    public Prioritet getPrioritet() {
        return mPrioritet;
    }

    /**
     * Unlike show, this also works after the activity saved its state: the dialog then appears
     * when the activity comes back.
     */
    public void showAllowingStateLoss(FragmentManager fm, String tag) {
        fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
