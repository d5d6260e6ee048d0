/*
 * Shows a non-cancellable, untitled dialog with an entrance field and a comments field. When its
 * button is pressed it closes itself and hands one combined string to the registered listener. The
 * caller sets the listener with setOnEntranceChangeListener before the button is pressed; if none
 * is set, the dialog only closes. The back key and outside cancellation are both blocked, so the
 * button is the only way out.
 */
package com.veldazo.client.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.veldazo.client.R;

import taxi.gps.client.core.fragments.dialog.BaseDialog;
import taxi.gps.client.core.widget.RobotoTextView;
import taxi.gps.client.core.widget.TextInput;

public class EntranceDialog extends BaseDialog {

    public static final String TAG = EntranceDialog.class.getSimpleName();

    private OnEntranceChangeListener mEntranceListener;

    /**
     * Passes LOW to the base dialog's setPrioritet at construction, before any dialog is built.
     */
    public EntranceDialog(){
        super();
        setPrioritet(Prioritet.LOW);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_entrance, null);
        dialog.setContentView(view);
        final TextInput editText = (TextInput) view.findViewById(R.id.dialog_entrance__edit);
        final TextInput editComments = (TextInput) view.findViewById(R.id.dialog_comments__edit);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        RobotoTextView button = (RobotoTextView) view.findViewById(R.id.dialog_entrance__btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, allowing state loss so the call does not throw if the activity
                // has already saved its state. The two input views stay readable afterwards
                // because they are captured as finals.
                dismissAllowingStateLoss();
                if(mEntranceListener != null){
                    // Example: entrance "3" and comment "gate code" give the entrance label, a
                    // space, and "3, gate code". A comment alone gives just "gate code". Both
                    // empty give an empty string, which is still delivered.
                    String strEntranceAndComments = "";
                    if(!TextUtils.isEmpty(editText.getEditText().getText().toString())){
                        strEntranceAndComments += getString(R.string.entrance) + " "+editText.getEditText().getText().toString();
                    }
                    // The comment gets a comma separator only when an entrance part was added
                    // before it.
                    if(!TextUtils.isEmpty(editComments.getEditText().getText().toString())
                            && TextUtils.isEmpty(editText.getEditText().getText().toString())){
                        strEntranceAndComments += editComments.getEditText().getText().toString();
                    } else if(!TextUtils.isEmpty(editComments.getEditText().getText().toString())){
                        strEntranceAndComments += ", " +editComments.getEditText().getText().toString();
                    }
                    mEntranceListener.onEntranceChanged(strEntranceAndComments);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so it cannot close the dialog; other keys
                // pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCancelable(false);

        return dialog;
    }

    public void setOnEntranceChangeListener(OnEntranceChangeListener listener){
        mEntranceListener = listener;
    }

    public interface OnEntranceChangeListener{
        void onEntranceChanged(String entrance);
    }
}
