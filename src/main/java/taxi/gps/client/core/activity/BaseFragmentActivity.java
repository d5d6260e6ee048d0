package taxi.gps.client.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.Locale;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.fragments.dialog.BaseDialog;
import taxi.gps.client.core.fragments.dialog.SimpleDialogFragment;

/**
 * Base of every screen: sends a screen opened without a session to its redirect target, and shows
 * the alerts, the progress dialog and the action bar the same way everywhere.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    private static final String ALERT_TAG = "BaseFragmentActivity.ALERT";
    private static final String PROGRESS_TAG = "BaseFragmentActivity.PROGRESS";

    private SimpleDialogFragment mProgressDialog;

    /**
     * Where a screen goes when there is no session; null means it needs none.
     */
    protected abstract Class<? extends Activity> getRedirectActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Class<? extends Activity> redirect = getRedirectActivity();
        if (redirect != null && AbstractApplication.getApp().getTicket() == null) {
            startActivity(new Intent(this, redirect));
            finish();
        }
    }

    protected void initActionbar(String title, boolean homeAsUp) {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
            ab.setDisplayHomeAsUpEnabled(homeAsUp);
        }
    }

    public Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    public void showAlertDialog(String message) {
        showAlertDialog(null, message, null);
    }

    public void showAlertDialog(Error error) {
        showAlertDialog(getString(error.getResMessage()));
    }

    public void showAlertDialog(String message, View.OnClickListener onOk) {
        showAlertDialog(null, message, onOk);
    }

    /**
     * With an OK listener the alert can only be closed by its button, so the listener always runs.
     */
    public void showAlertDialog(String title, String message, View.OnClickListener onOk) {
        final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(title, message,
                getString(android.R.string.ok), null, onOk, null);
        dialog.setCancelable(onOk == null);
        dialog.showAllowingStateLoss(getSupportFragmentManager(), ALERT_TAG);
    }

    public void showMaterialProgressDialog(String message) {
        showMaterialProgressDialog(message, null, null, BaseDialog.Prioritet.HIGH);
    }

    /**
     * Replaces the progress dialog that is shown, unless that one is HIGH and this one LOW. The
     * button, if any, closes the dialog before its listener runs.
     */
    public void showMaterialProgressDialog(String message, String buttonText, final View.OnClickListener onButton,
                                           BaseDialog.Prioritet prioritet) {
        if (mProgressDialog != null && mProgressDialog.getPrioritet() == BaseDialog.Prioritet.HIGH
                && prioritet == BaseDialog.Prioritet.LOW) {
            return;
        }
        dismissMaterialProgressDialog();
        final SimpleDialogFragment dialog = SimpleDialogFragment.newProgress(message, buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog = null;
                if (onButton != null) {
                    onButton.onClick(v);
                }
            }
        });
        dialog.setPrioritet(prioritet);
        mProgressDialog = dialog;
        dialog.showAllowingStateLoss(getSupportFragmentManager(), PROGRESS_TAG);
    }

    public void dismissMaterialProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /**
     * button1 is the negative button, button2 the positive one; a null listener only closes.
     */
    protected void displayConfirmationDialog(String title, String message, String button1Text, String button2Text,
                                             View.OnClickListener button1, View.OnClickListener button2) {
        SimpleDialogFragment.newInstance(title, message, button2Text, button1Text, button2, button1)
                .showAllowingStateLoss(getSupportFragmentManager(), ALERT_TAG);
    }

    protected void replaceFragment(Fragment fragment, String tag, int containerId) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }
}
