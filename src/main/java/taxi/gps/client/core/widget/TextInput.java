package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import taxi.gps.client.core.R;

/**
 * Text field with a clear control beside it. android:hint and android:inputType given to this
 * view in XML go to the inner EditText.
 */
public class TextInput extends LinearLayout {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};
    private static final int ATTR_HINT = 0;
    private static final int ATTR_INPUT_TYPE = 1;

    private EditText mEditText;
    private OnInputClearListener mClearListener;

    public TextInput(Context context) {
        this(context, null);
    }

    public TextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_text_input, this);
        mEditText = (EditText) findViewById(R.id.text_input__edit);
        // Each field gets its own id, so that several inputs on one screen keep their own text
        // when the state is saved and restored.
        mEditText.setId(ViewCompat.generateViewId());

        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
        mEditText.setHint(a.getText(ATTR_HINT));
        if (a.hasValue(ATTR_INPUT_TYPE)) {
            mEditText.setInputType(a.getInt(ATTR_INPUT_TYPE, 0));
        }
        a.recycle();

        findViewById(R.id.text_input__clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
                if (mClearListener != null) {
                    mClearListener.onInputClear();
                }
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setCursorPositionAtEnd() {
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * The listener is told after the clear control has emptied the field.
     */
    public void setOnInputClearListener(OnInputClearListener listener) {
        mClearListener = listener;
    }

    public void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Aligns the text inside the field. LinearLayout's constructor may call this before the field
     * exists; android:gravity on this view is then ignored.
     */
    @Override
    public void setGravity(int gravity) {
        if (mEditText != null) {
            mEditText.setGravity(gravity);
        }
    }

    public interface OnInputClearListener {
        void onInputClear();
    }

    public interface OnInputTouchListener {
        void onInputTouch(View view);
    }
}
