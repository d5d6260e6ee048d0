/*
 * Shows the cost of a finished order with its driver, optionally collects feedback text, and hands
 * a FeedbackRequest back to the caller. The launching intent supplies the cost, the driver and the
 * order id. The activity swaps CostOrderFragment and FeedbackOrderFragment in one container in
 * response to their listener callbacks. Each close goes through closeWithResult, which returns
 * RESULT_OK with a FeedbackRequest under RESULT_EXTRA; the text is empty when the user leaves
 * without writing feedback.
 */
package com.veldazo.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.veldazo.client.R;
import com.veldazo.client.fragments.CostOrderFragment;
import com.veldazo.client.fragments.FeedbackOrderFragment;

import taxi.gps.client.core.OnActionbarChangeListener;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.network.request.FeedbackRequest;

public class CompleteOrderActivity extends BaseFragmentActivity implements CostOrderFragment.OnCostOrderListener, FeedbackOrderFragment.OnFeedbackListener, OnActionbarChangeListener {

    public static final String EXTRA_COST = "CompleteOrderActivity.COST";

    public static final String EXTRA_DRIVER = "CompleteOrderActivity.EXTRA_DRIVER";

    public static final String RESULT_EXTRA = "CompleteOrderActivity.RESULT_EXTRA";

    public static final String EXTRA_ORDER_ID = "CompleteOrderActivity.EXTRA_ORDER_ID";

    /**
     * Request code exposed for callers that start this activity for a result.
     */
    public static final int REQUEST_CODE = 4009;

    private double mCost;

    private Profile mDriver;

    private int mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_order);
        // getExtras must be non-null. Missing keys give 0 for the cost and the order id and null
        // for the driver, and a null driver makes createRequest fail at mDriver.getId().
        final Bundle args = getIntent().getExtras();
        mCost = args.getDouble(EXTRA_COST);
        mDriver = (Profile) args.getSerializable(EXTRA_DRIVER);
        mOrderId = args.getInt(EXTRA_ORDER_ID);
        showCostFragment();
    }

    private void showCostFragment() {
        replaceFragment(CostOrderFragment.newFragment(mCost, mDriver), CostOrderFragment.TAG, R.id.complete_order_layout);
    }

    private void showFeedbackFragment() {
        replaceFragment(FeedbackOrderFragment.newFragment(mCost, mDriver), FeedbackOrderFragment.TAG, R.id.complete_order_layout);
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    /**
     * Closing from the cost screen skips feedback but still returns a request, with empty text.
     */
    @Override
    public void onCostOrderClose() {
        closeWithResult(createRequest(""));
    }

    @Override
    public void onCostOrderFeedback() {
        showFeedbackFragment();
    }

    @Override
    public void onFeedbackSend(String text) {
        closeWithResult(createRequest(text));
    }

    /**
     * Closing the feedback screen returns to the cost screen instead of ending the activity.
     */
    @Override
    public void onFeedbackClose() {
        showCostFragment();
    }

    /**
     * Fragments call this to set the action bar title and up arrow for whichever of them is
     * showing.
     */
    @Override
    public void onActionbarChange(String title, boolean haveHomeAsUp) {
        initActionbar(title, haveHomeAsUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ifHandle;
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back key, so it goes through the same fragment
            // check in onBackPressed.
            case android.R.id.home:
                onBackPressed();
                ifHandle = true;
                break;
            default:
                ifHandle = super.onOptionsItemSelected(item);
                break;
        }
        return ifHandle;
    }

    /**
     * Finds the current fragment by tag. From feedback, back returns to cost. From cost, back asks
     * for confirmation: only the "yes" button closes with an empty-feedback result, and "no" has
     * no listener. Neither tag being present is treated as an invalid state.
     */
    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment costFragment = fm.findFragmentByTag(CostOrderFragment.TAG);
        if (costFragment == null) {
            final Fragment feedbackFragment = fm.findFragmentByTag(FeedbackOrderFragment.TAG);
            if (feedbackFragment == null) {
                throw new IllegalStateException("Invalid State!");
            } else {
                showCostFragment();
            }
        } else {
            displayConfirmationDialog(getString(R.string.attention), getString(R.string.msg_close_completed_order),
                getString(R.string.no), getString(R.string.yes), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeWithResult(createRequest(""));
                    }
                });
        }
    }

    /**
     * Links the feedback text to the driver's id and to this order's id.
     */
    private final FeedbackRequest createRequest(String feedbackText) {
        return new FeedbackRequest(mDriver.getId(), feedbackText, mOrderId);
    }

    /**
     * putExtra stores the FeedbackRequest in the result intent, so that type must be storable as
     * an Intent extra; finish follows setResult so the caller receives it.
     */
    private void closeWithResult(FeedbackRequest request) {
        final Intent data = new Intent();
        data.putExtra(RESULT_EXTRA, request);
        setResult(RESULT_OK, data);
        finish();
    }
}
