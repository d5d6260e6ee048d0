/*
 * Signs the user in, either by restoring the session of a ticket kept in preferences or, when none
 * is stored, by showing the subclass's form; signIn instead sends a phone and promo code. Both
 * paths build a RestoreRequest and pass it to sendRestore, which shows a progress dialog and runs
 * an HttpRequest through AsyncExecutor. The reply comes back to mRestoreCallback on the UI thread.
 * A reply without an error and with a profile and ticket goes to onStoreResponse, sets the
 * application's city, and leads to goHome when the profile is filled in; every other outcome shows
 * an alert and the form.
 */
package taxi.gps.client.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.R;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Benefits;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.response.RestoreResponse;
import taxi.gps.client.core.util.AbstractPrefUtil;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * Sign-in: restores the session of the stored ticket, or shows the sign-in form; the server's
 * reply is stored by the subclass and the user goes home.
 */
public abstract class AbstractLoginActivity extends BaseFragmentActivity {

    /**
     * Tag the form fragment is added under, so showForm can see that the form is already shown and
     * does not replace it again.
     */
    private static final String FORM_TAG = "AbstractLoginActivity.FORM";

    /**
     * Anonymous subclass of the abstract helper; here it only loads the stored ticket and clears
     * it.
     */
    private final AbstractPrefUtil mPrefs = new AbstractPrefUtil() {
    };

    /**
     * Receives the Restore reply on the UI thread; result is null when HttpRequest had no network,
     * a non-200 answer or unreadable JSON.
     */
    private final UICallback<RestoreResponse> mRestoreCallback = new UICallback<RestoreResponse>() {
        @Override
        public void onUiThread(RestoreResponse result) {
            // Every branch first closes the progress dialog opened by sendRestore.
            dismissMaterialProgressDialog();
            if (result == null) {
                // A call with no reply at all is reported as UNKNOWN, and the form lets the user
                // try again.
                showAlertDialog(Error.UNKNOWN);
                showForm();
            } else if (!result.noError() || result.getProfile() == null || result.getTicket() == null) {
                // A ticket the server no longer knows is forgotten; the user signs in again.
                if (result.getError() == Error.INVALID_TICKET) {
                    mPrefs.storeTicket(null);
                }
                // A server error without a known code is shown as UNKNOWN.
                showAlertDialog(result.getError() == null ? Error.UNKNOWN : result.getError());
                showForm();
            } else {
                // The subclass stores the reply before isProfileFilledIn is asked, so the check
                // can take the new profile into account.
                onStoreResponse(result);
                AbstractApplication.getApp().setCity(result.getCity());
                if (AbstractApplication.getApp().isProfileFilledIn()) {
                    goHome(result.getOrder(), result.getDrivers(), result.getBenefits());
                } else {
                    // A signed-in user whose profile is not filled in stays on the form.
                    showForm();
                }
            }
        }
    };

    protected abstract Fragment getGetPromoCodeFragment();

    protected abstract void goHome(DriverAcceptedOrder order, List<Profile> drivers, Benefits benefits);

    /**
     * Called with a valid reply (profile and ticket set) before the user goes home.
     */
    protected abstract void onStoreResponse(RestoreResponse response);

    protected abstract int getServiceType();

    protected abstract String getLicense();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionbar(getString(R.string.sign_in), false);
        // Only on a first launch: after recreation the fragment manager brings the form back, so
        // neither a second form nor a second request is made here.
        if (savedInstanceState == null) {
            final Ticket ticket = mPrefs.loadTicket();
            if (ticket == null) {
                showForm();
            } else {
                // A stored ticket is sent alone, with no phone or promo code, to restore its
                // session.
                sendRestore(new RestoreRequest(ticket, null, null, getServiceType(), getLicense()));
            }
        }
    }

    /**
     * Signs in by phone; the promo code may be empty.
     */
    public void signIn(String phone, String promoCode) {
        // A phone sign-in sends no ticket; its reply goes through the same callback as a restore.
        sendRestore(new RestoreRequest(null, phone, promoCode, getServiceType(), getLicense()));
    }

    private void showForm() {
        // Skipped when the form is already there, e.g. after an error reported while the form was
        // on screen.
        if (getSupportFragmentManager().findFragmentByTag(FORM_TAG) == null) {
            replaceFragment(getGetPromoCodeFragment(), FORM_TAG, R.id.login_container);
        }
    }

    private void sendRestore(RestoreRequest request) {
        showMaterialProgressDialog(getString(R.string.sign_in_progress));
        // POSTs the request as JSON to the Restore method with the screen's locale and the app's
        // version code; the callback is wrapped into a Message that HttpRequest fills and sends.
        final HttpRequest.RequestParam<RestoreResponse> param = new HttpRequest.RequestParam<RestoreResponse>(
                HttpRequest.SERVER_URL + "Restore", HttpRequest.RequestType.POST, request, RestoreResponse.class,
                getLocale(), AbstractApplication.getVersionCode());
        AsyncExecutor.startTaskInCached(new HttpRequest<RestoreResponse>(AbstractApplication.buildUiMessage(mRestoreCallback), param));
    }

    /**
     * Hands the order in progress, the drivers and the benefits to the home screen and closes
     * sign-in.
     */
    protected void startHomeActivity(DriverAcceptedOrder order, Class<? extends Activity> home, List<Profile> drivers,
                                     Benefits benefits) {
        final Intent intent = new Intent(this, home);
        intent.putExtra(AbstractHomeActivity.EXTRA_ORDER, order);
        // The drivers are copied into an ArrayList because putExtra takes a Serializable list, not
        // a plain List; null stays null.
        intent.putExtra(AbstractHomeActivity.EXTRA_DRIVERS, drivers == null ? null : new ArrayList<Profile>(drivers));
        intent.putExtra("ClientHomeActivity.EXTRA_BENEFITS", benefits);
        startActivity(intent);
        // Finishing sign-in means Back from the home screen does not return to it.
        finish();
    }

    /**
     * Body of the Restore call; the SerializedName values are the JSON keys: token for a restore,
     * phone and promoCode for a new sign-in.
     */
    private static final class RestoreRequest extends BaseRequest {
        @SerializedName("token")
        private final Ticket token;
        @SerializedName("phone")
        private final String phone;
        @SerializedName("promoCode")
        private final String promoCode;
        @SerializedName("serviceType")
        private final int serviceType;
        @SerializedName("license")
        private final String license;

        RestoreRequest(Ticket token, String phone, String promoCode, int serviceType, String license) {
            this.token = token;
            this.phone = phone;
            this.promoCode = promoCode;
            this.serviceType = serviceType;
            this.license = license;
        }
    }
}
