/*
 * Shows one entry for each social network whose benefit the passed-in Benefits still allows. A tap
 * posts a benefit request for that network with a progress dialog showing. On a valid response the
 * network's flag is cleared and its entry hidden. Back returns the updated Benefits as RESULT_OK
 * so the caller can replace its copy. The response is handled by a static callback that holds the
 * activity only weakly.
 */
package com.veldazo.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.MenuItem;
import android.view.View;

import com.veldazo.client.ClientApplication;
import com.veldazo.client.R;
import com.veldazo.client.network.request.BenefitRequest;
import com.veldazo.client.network.response.BenefitResponse;

import java.lang.ref.WeakReference;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Benefits;
import taxi.gps.client.core.network.ApiRequestFacade;
import taxi.gps.client.core.util.StringUtil;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.RobotoTextView;

public class BenefitsActivity extends BaseFragmentActivity {
    public static final String EXTRA_BENEFITS = "taxi.gps.client.activities.EXTRA_BENEFITS";
    /**
     * Request code for starting this screen for a result.
     */
    public static final int REQUEST_CODE = 321;
    private Benefits mBenefits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefits);
        initActionbar(getString(R.string.benefits), true);
        mBenefits = (Benefits) getIntent().getSerializableExtra(EXTRA_BENEFITS);
        // Benefits is a required extra; without it the activity throws during creation.
        if (mBenefits == null) {
            throw new IllegalArgumentException("You must provide instance of Benefits!");
        }
        // Each entry is shown and clickable only while its flag is true, and is hidden otherwise.
        initView(R.id.benefits_facebook, mBenefits.isFacebook(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFacebook();
            }
        });
        initView(R.id.benefits_vkontakte, mBenefits.isVk(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVk();
            }
        });
        initView(R.id.benefits_odnoklasniki, mBenefits.isOk(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOk();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * Always RESULT_OK with the current Benefits, including flags cleared during this visit; the
     * up arrow also ends here.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_BENEFITS, mBenefits);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void initView(@IdRes int resId, boolean isEnabled, View.OnClickListener clickListener) {
        final RobotoTextView view = (RobotoTextView) findViewById(resId);
        if (isEnabled) {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
            view.setOnClickListener(clickListener);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void shareFacebook() {
        makeRequest(SocialNetwork.FB);
    }

    private void shareVk() {
        makeRequest(SocialNetwork.VK);
    }

    private void shareOk() {
        makeRequest(SocialNetwork.OK);
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    /**
     * Posts to SERVER_URL + "Benefit" with the session ticket and the network code, and parses the
     * reply as BenefitResponse. The same code fills in the progress message, together with the
     * locale and the version code.
     */
    private void makeRequest(SocialNetwork socialNetwork) {
        showMaterialProgressDialog(StringUtil.getFormattedString(getString(R.string.sharing_social_network,
                socialNetwork.getName())));
        ApiRequestFacade.makeHttpRequest(new BenefitCallback(this, socialNetwork),
                new HttpRequest.RequestParam<>(HttpRequest.SERVER_URL + "Benefit",
                        HttpRequest.RequestType.POST,
                        new BenefitRequest(ClientApplication.getApp().getTicket(),
                                socialNetwork.getName()),
                        BenefitResponse.class,
                        getLocale(),
                        AbstractApplication.getVersionCode()));
    }

    /**
     * Each code is sent to the server and also shown in the progress text.
     */
    private enum SocialNetwork {
        FB("fb"),
        VK("vk"),
        OK("ok");

        private final String name;

        SocialNetwork(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Static and weakly referenced so a pending request does not keep the activity alive; if the
     * activity has been collected, the result is dropped.
     */
    private static class BenefitCallback implements UICallback<BenefitResponse> {

        private final WeakReference<BenefitsActivity> mWeakActivity;
        private final SocialNetwork mSocialNetwork;

        public BenefitCallback(BenefitsActivity activity, SocialNetwork socialNetwork) {
            this.mWeakActivity = new WeakReference<BenefitsActivity>(activity);
            this.mSocialNetwork = socialNetwork;
        }

        @Override
        public void onUiThread(BenefitResponse result) {
            BenefitsActivity activity = this.mWeakActivity.get();
            if (activity != null) {
                activity.dismissMaterialProgressDialog();
                // A null result shows the unknown error. A valid one clears the network's flag,
                // hides its entry and reports success, and any other shows the server's error.
                if (result == null) {
                    activity.showAlertDialog(taxi.gps.client.core.data.Error.UNKNOWN);
                } else if (result.isValid()) {
                    switch (this.mSocialNetwork) {
                        case FB:
                            activity.mBenefits.setFacebook(false);
                            activity.findViewById(R.id.benefits_facebook).setVisibility(View.GONE);
                            break;
                        case VK:
                            activity.mBenefits.setVk(false);
                            activity.findViewById(R.id.benefits_vkontakte).setVisibility(View.GONE);
                            break;
                        case OK:
                            activity.mBenefits.setOk(false);
                            activity.findViewById(R.id.benefits_odnoklasniki).setVisibility(View.GONE);
                            break;
                        default:
                            // Reached only if a constant is added to SocialNetwork without a case
                            // here.
                            throw new IllegalStateException("New unknown type of social network!");
                    }
                    activity.showAlertDialog(activity.getString(R.string.sharing_success));
                } else {
                    activity.showAlertDialog(result.getError());
                }
            }
        }
    }
}
