/*
 * Lets the user type an address, looks up matching places with a geocoder and returns the chosen
 * address, plus an optional entrance, to the calling screen. Text edits go through
 * TextWatcherHandler, which starts a search only when the text has grown past four characters. The
 * response callback fills the suggestion list. A tap on a suggestion puts its text in the field
 * and points the select button at a new Address built from it. Selecting opens the entrance
 * dialog, and that dialog's listener sets the result and finishes. The watcher's enabled flag is
 * cleared around text set by code so that such text never starts a search. The visibility of the
 * list, the empty message and the progress view decides whether selecting may go on.
 */
package com.veldazo.client.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldazo.client.R;
import com.veldazo.client.adapters.YandexAutocompleteAdapter;
import com.veldazo.client.fragments.EntranceDialog;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.network.yandex.YandexGeocoderRequest;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse;
import taxi.gps.client.core.network.yandex.YandexGeocoderUtil;
import taxi.gps.client.core.network.yandex.YandexGeocoderWorker;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.RobotoButton;
import taxi.gps.client.core.widget.RobotoTextView;
import taxi.gps.client.core.widget.TextInput;

public class AddressNewEditActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_ADDRESS = "taxi.gps.client.activities.AddressEditActivity.EXTRA_ADDRESS";
    public static final String EXTRA_RESULT_ADDRESS = "taxi.gps.client.activities.AddressEditActivity.EXTRA_RESULT_ADDRESS";
    //Содержит тип экрана. Возвращаем с результатом
    public static final String TYPE = "taxi.gps.client.activities.AddressEditActivity.TYPE";
    public static final String EXTRA_CITY = "taxi.gps.client.activities.AddressEditActivity.EXTRA_CITY";
    public static final String NO_IMPORTANT_CHANGES = "taxi.gps.client.activities.AddressEditActivity.NO_IMPORTANT_CHANGES";
    /**
     * The two request codes also serve as the TYPE value, and isCorrectType accepts only these
     * two.
     */
    public static final int REQUEST_CODE__EDIT_FROM = 9911;
    public static final int REQUEST_CODE__EDIT_WHERE = 9912;
    /**
     * Created with the field so that initViews can attach it to the edit text. onItemClick and
     * enterDefaultCity switch it off around their own setText calls.
     */
    private TextWatcherHandler mTextWatcher = new TextWatcherHandler();
    private TextInput mStreetEt;
    private Address mAddress;
    private ListView mListView;
    private RobotoTextView mListViewEmptyTv;
    private RobotoButton mSelectAddresBtn;
    private View mProgressView;
    private City mCity;
    private boolean isSearchProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkArgs();
        setContentView(R.layout.activity_new_edit_address);
        // May be null, in which case initViews prefills the city instead of an old description.
        mAddress = Extra.getInstance(Address.class, getIntent().getExtras(),
                EXTRA_ADDRESS);
        // May be null; startSearchingStreets and enterDefaultCity both check for this before
        // reading it.
        mCity = (City) getIntent().getSerializableExtra(EXTRA_CITY);
        initViews();
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Disabled so the setText below does not count as typing and start a new search; it is
        // enabled again once the cursor is moved.
        mTextWatcher.setEnabled(false);
        // Hides the list and the empty message, leaving only the field and the select button.
        setAcceptAddressViewVisibility(true);
        final YandexGeocoderResponse.GeoObject result
                = ((YandexAutocompleteAdapter.Holder) view.getTag()).geoObject;
        // Uses the full address line when every link of the metadata chain is present and the line
        // is non-empty; otherwise it falls back to the object's name.
        if (result.getMetaDataProperty() != null
                && result.getMetaDataProperty().getGeocoderMetaData() != null
                && result.getMetaDataProperty().getGeocoderMetaData().getAddressDetails() != null
                && result.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry() != null
                && !TextUtils.isEmpty(result.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAddressLine())) {
            mStreetEt.setText(result.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAddressLine());
        } else {
            mStreetEt.setText(result.getName());
        }
        mStreetEt.setCursorPositionAtEnd();
        mTextWatcher.setEnabled(true);
        mSelectAddresBtn.setVisibility(View.VISIBLE);
        // The description is read back from the field, so it is whichever of the two texts was
        // chosen above. The position comes from the object's point.
        final Address address = new Address();
        address.setDescription(mStreetEt.getText().toString());
        address.setPosition(YandexGeocoderUtil.extractPosition(result.getPoint().getPos()));
        // Replaces the listener from initViews, so the button now selects this suggestion rather
        // than mAddress.
        mSelectAddresBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddress(address);
            }
        });
    }

    private void checkArgs() {
        if (getIntent().getExtras().containsKey(TYPE) && isCorrectType(getIntent().getExtras().getInt(TYPE))) {
        } else {
        }
    }

    /**
     * Reads TYPE from the intent extras, which must be present. Any value other than the two
     * request codes leaves the action bar without a title.
     */
    private final void displayActionbar() {
        int type = getIntent().getExtras().getInt(TYPE);
        if (type == REQUEST_CODE__EDIT_FROM) {
            initActionbar(getString(R.string.from), true);
        } else if (type == REQUEST_CODE__EDIT_WHERE) {
            initActionbar(getString(R.string.where), true);
        }
    }


    private void initViews() {
        mProgressView = findViewById(R.id.new_edit_address__progress);
        mListViewEmptyTv = (RobotoTextView) findViewById(R.id.new_edit_address__listview_empty);
        mSelectAddresBtn = (RobotoButton) findViewById(R.id.new_edit_address__select_address);

        // The first listener returns the address passed in, or null once the input has been
        // cleared.
        mSelectAddresBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddress(mAddress);
            }
        });
        mListView = (ListView) findViewById(R.id.new_edit_address__listview);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.dividers_and_icons)));
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(this);
        mStreetEt = (TextInput) findViewById(R.id.edit_address__street);
        mStreetEt.getEditText().addTextChangedListener(mTextWatcher);
        mStreetEt.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Clearing the input drops the passed-in address and shows the hint state, which also
        // hides the select button.
        mStreetEt.setOnInputClearListener(new TextInput.OnInputClearListener() {
            @Override
            public void onInputClear() {
                mAddress = null;
                displayYandexResult(new ArrayList<YandexGeocoderResponse.Result>(), true);
            }
        });

        // A known description is shown ready to select. Without one, the field is prefilled with
        // the city and the hint is shown.
        if (mAddress != null && !TextUtils.isEmpty(mAddress.getDescription())) {
            mStreetEt.setText(mAddress.getDescription());
            mSelectAddresBtn.setVisibility(View.VISIBLE);
        } else {
            enterDefaultCity();
            displayYandexResult(new ArrayList<YandexGeocoderResponse.Result>(), true);
        }

        displayActionbar();
    }


    private void enterDefaultCity() {
        if (mCity != null && !TextUtils.isEmpty(mCity.getName())) {
            mTextWatcher.setEnabled(false);
            mStreetEt.setText(mCity.getName() + ", ");
            mStreetEt.setCursorPositionAtEnd();
            mTextWatcher.setEnabled(true);
        }
    }

    /**
     * Static so that callers can check a code before using it as TYPE.
     */
    public static final boolean isCorrectType(int type) {
        return REQUEST_CODE__EDIT_FROM == type || REQUEST_CODE__EDIT_WHERE == type;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isUpdated = false;
        switch (item.getItemId()) {
            // The up arrow behaves like back and returns a cancelled result.
            case android.R.id.home:
                onBackPressed();
                isUpdated = true;
                break;

            default:
                isUpdated = super.onOptionsItemSelected(item);
                break;
        }
        return isUpdated;
    }

    @Override
    public void onBackPressed() {
        mAddress = null;
        final Intent intent = new Intent();
        // Echoes TYPE so the caller can tell which field was being edited; getInt gives 0 if the
        // extra is missing.
        intent.putExtra(TYPE, getIntent().getExtras().getInt(TYPE));
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * A null or empty list hides the select button and the list and shows the message; otherwise a
     * new adapter replaces the list. isHint picks the input hint over the "no address" text, and
     * the text is set even when the list is shown.
     */
    private void displayYandexResult(List<YandexGeocoderResponse.Result> results, boolean isHint) {
        if (mListView != null) {
            if (CollectionUtil.isEmpty(results)) {
                mSelectAddresBtn.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mListViewEmptyTv.setVisibility(View.VISIBLE);
            } else {

                mListView.setVisibility(View.VISIBLE);
                mListViewEmptyTv.setVisibility(View.GONE);
                mListView.setAdapter(new YandexAutocompleteAdapter(results, this));
            }
            if (isHint) {
                mListViewEmptyTv.setText(getString(R.string.address_input_hint));
            } else {
                mListViewEmptyTv.setText(getString(R.string.no_address_selected));
            }
        }
    }

    /**
     * Narrows the search to the city when it is known. The span is sent only if both sizes are
     * positive, and the centre and the span are passed longitude first.
     */
    private final void startSearchingStreets(String s) {
        setProgressVisibility(true);
        YandexGeocoderRequest.GeoPoint ll = null;
        YandexGeocoderRequest.GeoPoint spn = null;
        if (mCity != null) {
            // Width and height are passed through unchanged as the span; a city with a zero size
            // is searched without one.
            if (mCity.getWidth() > 0 && mCity.getHeight() > 0) {
                spn = new YandexGeocoderRequest.GeoPoint(mCity.getWidth(), mCity.getHeight());
            }
            if (mCity.getCenter() != null) {
                ll = new YandexGeocoderRequest.GeoPoint(mCity.getCenter().getLongitude(), mCity.getCenter().getLatitude());
            }
        }
        final YandexGeocoderRequest request = new YandexGeocoderRequest(s);
        request.setLl(ll);
        request.setSpn(spn);
        // The worker runs on a cached executor and posts its response to mYandexCallback on the UI
        // thread.
        AsyncExecutor.startTaskInCached(new YandexGeocoderWorker(AbstractApplication.buildUiMessage(mYandexCallback),
                request));
    }

    /**
     * Hides the progress view first. An error response then shows an empty list with the "no
     * address" message, and a good one shows the filtered results.
     */
    private final UICallback<YandexGeocoderResponse> mYandexCallback = new UICallback<YandexGeocoderResponse>() {
        @Override
        public void onUiThread(YandexGeocoderResponse response) {
            setProgressVisibility(false);
            if (response.noError()) {
                displayYandexResult(YandexGeocoderUtil.filterAutocompleteResults(response.getResponse()
                                .getGeoObjectCollection().getResults()),
                        false);
            } else {
                displayYandexResult(new ArrayList<YandexGeocoderResponse.Result>(), false);
            }
        }
    };

    /**
     * True hides the list for the accepted-address state; both cases hide the empty message.
     */
    private void setAcceptAddressViewVisibility(boolean isVisible) {
        mListViewEmptyTv.setVisibility(View.GONE);
        if (isVisible) {
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing progress hides the list and hiding it shows the list again; the result callback then
     * corrects the views through displayYandexResult.
     */
    private void setProgressVisibility(boolean isVisible) {
        mListViewEmptyTv.setVisibility(View.GONE);
        if (isVisible) {
            mProgressView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mProgressView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty field raises an alert. While the empty message or the progress view is showing, the
     * tap is ignored, and only otherwise does the entrance step start.
     */
    private void selectAddress(Address result) {
        if (TextUtils.isEmpty(mStreetEt.getEditText().getText())) {
            showAlertDialog(getString(R.string.hint_enter_address));
        } else if (mListViewEmptyTv.getVisibility() == View.VISIBLE || mProgressView.getVisibility() == View.VISIBLE) {
        } else {
            searchForLocationByAddress(result);
        }
    }

    private void searchForLocationByAddress(Address result) {
        // The flag lets at most one entrance dialog be opened, and it is not reset in this class.
        if (isSearchProcessing) {
            return;
        }
        isSearchProcessing = true;
        mStreetEt.hideKeyboard();
        final EntranceDialog entranceDialog = new EntranceDialog();
        // Not cancelable, so leaving the dialog goes through its listener, which finishes the
        // activity with RESULT_OK.
        entranceDialog.setCancelable(false);
        entranceDialog.setOnEntranceChangeListener(new EntranceClickHandler(result));
        entranceDialog.show(getSupportFragmentManager(), EntranceDialog.TAG);
    }

    /**
     * Searches only when the text grew and is longer than four characters. For example, "Leni" to
     * "Lenin" (4 to 5) starts a search, "Lenina" to "Lenin" (6 to 5) does not and keeps the list,
     * and "Lenin" to "Leni" shows the hint. Text of length 0 gets the city prefill again.
     */
    private final class TextWatcherHandler implements TextWatcher {
        private int mCurrentLength;
        private boolean isEnabled = true;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (isEnabled) {
                // Records the length before the edit so afterTextChanged can tell a deletion from
                // an addition.
                mCurrentLength = s.length();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public final void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!isEnabled) {
                return;
            }
            //Check if user deleted char, not added it
            boolean needSearching = true;
            if (s.length() < mCurrentLength) {
                needSearching = false;
            }
            // Stored after the comparison, so a disabled watcher keeps the last length it saw;
            // after a prefill of "City, " the first typed character is compared with the old
            // length.
            mCurrentLength = s.length();
            if (TextUtils.isEmpty(s) || s.length() <= 4) {
                displayYandexResult(new ArrayList<YandexGeocoderResponse.Result>(), true);
                if (s.length() == 0) {
                    enterDefaultCity();
                }
            } else if (needSearching) {
                startSearchingStreets(s.toString());
            }
        }
    }

    /**
     * Builds the result once the entrance is chosen. A non-empty entrance is appended after a
     * comma, so "Main St 5" with "2" becomes "Main St 5, 2". A null address is put into the result
     * as it is.
     */
    private final class EntranceClickHandler implements EntranceDialog.OnEntranceChangeListener {
        private final Address address;

        public EntranceClickHandler(Address result) {
            this.address = result;
        }

        @Override
        public void onEntranceChanged(String entrance) {
            final Intent intent = new Intent();
            if (!TextUtils.isEmpty(entrance) && address != null && !TextUtils.isEmpty(address.getDescription())) {
                address.setDescription(address.getDescription() + ", " + entrance);
            }
            intent.putExtra(EXTRA_RESULT_ADDRESS, address);
            intent.putExtra(TYPE, getIntent().getExtras().getInt(TYPE));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
