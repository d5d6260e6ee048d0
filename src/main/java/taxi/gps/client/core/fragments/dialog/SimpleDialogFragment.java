/*
 * Builds an AlertDialog from strings kept in the arguments, so the title, message and button texts
 * survive a recreated fragment. The click listeners are plain fields, so they do not survive it.
 * ButtonHandler turns each button's DialogInterface click into a View click on that button.
 * newProgress reuses newInstance, sets the progress flag for a spinner view, and puts its single
 * button in the negative slot.
 */
package taxi.gps.client.core.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A message with up to two buttons, or, made by newProgress, a message with a spinner. The
 * button listeners are kept in the instance, not in the arguments.
 */
public class SimpleDialogFragment extends BaseDialog {

    public static final String TAG = SimpleDialogFragment.class.getName();

    private static final String ARG_TITLE = "SimpleDialogFragment.ARG_TITLE";
    private static final String ARG_MESSAGE = "SimpleDialogFragment.ARG_MESSAGE";
    private static final String ARG_POSITIVE = "SimpleDialogFragment.ARG_POSITIVE";
    private static final String ARG_NEGATIVE = "SimpleDialogFragment.ARG_NEGATIVE";
    private static final String ARG_PROGRESS = "SimpleDialogFragment.ARG_PROGRESS";

    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    /**
     * A null positive text shows no buttons at all.
     */
    public static SimpleDialogFragment newInstance(String title, String message, String positiveText, String negativeText,
                                                   View.OnClickListener onPositive, View.OnClickListener onNegative) {
        final SimpleDialogFragment dialog = new SimpleDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        dialog.setArguments(args);
        // Set straight on the fields. After the fragment is recreated they are null, and a button
        // click then does nothing.
        dialog.mPositiveListener = onPositive;
        dialog.mNegativeListener = onNegative;
        return dialog;
    }

    /**
     * The user cannot close it, but through its button when there is one.
     */
    public static SimpleDialogFragment newProgress(String message, String buttonText, View.OnClickListener onButton) {
        // With a null positive text no positive button is made. A non-null buttonText still shows
        // as the negative button.
        final SimpleDialogFragment dialog = newInstance(null, message, null, buttonText, null, onButton);
        // Written into the same Bundle that newInstance already set as the arguments, so
        // onCreateDialog sees it.
        dialog.getArguments().putBoolean(ARG_PROGRESS, true);
        // Back presses and taps outside the dialog do not close it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title is left out, so the dialog has no title area.
        if (!TextUtils.isEmpty(args.getString(ARG_TITLE))) {
            builder.setTitle(args.getString(ARG_TITLE));
        }
        builder.setMessage(args.getString(ARG_MESSAGE));
        if (args.getBoolean(ARG_PROGRESS)) {
            builder.setView(new ProgressBar(getActivity()));
        }
        // Each button is added only when its text is non-null. An empty text still makes a button.
        if (args.getString(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE), new ButtonHandler(mPositiveListener));
        }
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), new ButtonHandler(mNegativeListener));
        }
        return builder.create();
    }

    /**
     * Static, so it holds only the listener and not the fragment.
     */
    private static final class ButtonHandler implements DialogInterface.OnClickListener {
        private final View.OnClickListener mListener;

        ButtonHandler(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mListener != null) {
                // The listener receives the Button view that was pressed, looked up by which.
                mListener.onClick(((AlertDialog) dialog).getButton(which));
            }
        }
    }
}
