/*
 * Lets the signed-in client view and edit their name fields and send the changes to the server.
 * onCreate loads the stored profile into mOriginProfile and shows it in a ProfileInfoFragment
 * registered under ProfileInfoFragment.TAG. The save button reads the fragment's inputs into a
 * copy and sends a PUT to the UpdateProfile endpoint on a background executor, but only when the
 * copy differs from the original. UpdateProfileHandler receives the StatusResponse through
 * onUiThread. Only a valid response writes the new profile to preferences, and the screen closes
 * once the user dismisses the success dialog.
 */
package com.veldazo.client.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.veldazo.client.ClientApplication;
import com.veldazo.client.R;
import com.veldazo.client.utils.PreferensUtils;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.fragments.ProfileInfoFragment;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.request.UpdateProfileRequest;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

public class ClientProfileActivity extends BaseFragmentActivity {

    /**
     * Snapshot of the stored profile, taken in onCreate and not reassigned afterwards; saveProfile
     * copies it and compares the edited copy against it to detect changes.
     */
    private Profile mOriginProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionbar();
        setContentView(R.layout.activity_client_profile);
        // If loadProfile returns null, onCreate fails with the IllegalArgumentException thrown by
        // displayProfileInfo.
        mOriginProfile = PreferensUtils.getInstance().loadProfile();
        displayProfileInfo(mOriginProfile);
        findViewById(R.id.activity_client_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    /**
     * Passes the profile under Extra.PROFILE with IS_CLIENT set to true, and replaces whatever the
     * parent container holds. The TAG used here is the key saveProfile later uses to find the
     * fragment, so the two must stay in step.
     */
    private void displayProfileInfo(Profile profile) {
        if (profile == null) {
            throw new IllegalArgumentException("Passed 'profile' cannot be null!");
        }
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ProfileInfoFragment profileInfoFragment = new ProfileInfoFragment();

        Bundle args = new Bundle();
        args.putSerializable(Extra.PROFILE.getName(), profile);
        args.putBoolean(Extra.IS_CLIENT.getName(), true);

        profileInfoFragment.setArguments(args);

        ft.replace(R.id.activity_client_profile__parent, profileInfoFragment, ProfileInfoFragment.TAG);
        ft.commit();
    }

    private final void initActionbar() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        ab.setTitle(getString(R.string.profile));
        ab.show();
    }

    /**
     * Copies the original with Profile.newProfile and overwrites only name, surname and last name
     * from the fragment, so every other field carries over. If equals finds no difference, the
     * user gets a "no changes" alert and no request is sent. Otherwise a progress dialog opens
     * before the request starts, and the handler dismisses it.
     */
    private void saveProfile() {
        final ProfileInfoFragment fragment = (ProfileInfoFragment) getSupportFragmentManager().findFragmentByTag(ProfileInfoFragment.TAG);
        if (fragment == null) {
            // Reached if the fragment was never added or its tag no longer matches the one used in
            // displayProfileInfo.
            throw new IllegalStateException(ProfileInfoFragment.class.getName() + " must exist!");
        }
        Profile p = Profile.newProfile(mOriginProfile);
        p.setName(fragment.getInputName());
        p.setSurname(fragment.getInputSurname());
        p.setLastName(fragment.getInputLastName());

        if (p.equals(mOriginProfile)) {
            showAlertDialog(getString(R.string.no_changes));
        } else {
            showMaterialProgressDialog(getString(R.string.save_progress));
            final String url = HttpRequest.SERVER_URL + "UpdateProfile";
            // The request carries the session ticket from the application together with the full
            // edited profile, not just the changed fields.
            final BaseRequest request = new UpdateProfileRequest(ClientApplication.getApp().getTicket(), p);
            final HttpRequest.RequestParam<StatusResponse> requestParam = new HttpRequest.RequestParam<>(url,
                    HttpRequest.RequestType.PUT, request, StatusResponse.class, getLocale(), AbstractApplication.getVersionCode());

            // The handler is wrapped by buildUiMessage and receives the result through onUiThread;
            // startTaskInCached runs the HTTP request off the calling thread.
            final HttpRequest<StatusResponse> updateRequest = new HttpRequest<>(AbstractApplication.buildUiMessage(new UpdateProfileHandler(p)), requestParam);
            AsyncExecutor.startTaskInCached(updateRequest);
        }

    }

    /**
     * Holds the edited profile until the server answers, so preferences are updated with exactly
     * what was sent.
     */
    private final class UpdateProfileHandler implements UICallback<StatusResponse> {

        private final Profile mNewProfile;

        public UpdateProfileHandler(Profile newProfile) {
            mNewProfile = newProfile;
        }

        @Override
        public void onUiThread(StatusResponse result) {
            dismissMaterialProgressDialog();
            // A null result is reported with the generic UNKNOWN error and nothing is stored.
            if (result == null) {
                showAlertDialog(taxi.gps.client.core.data.Error.UNKNOWN);
            } else {
                if (result.isValid()) {
                    // Local storage is written only after the server accepted the change, so a
                    // rejected or failed request leaves the stored profile untouched.
                    PreferensUtils.getInstance().saveProfile(mNewProfile);
                    showAlertDialog(getString(R.string.update_profile_success), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    showAlertDialog(result.getError());
                }
            }
        }
    }
}
