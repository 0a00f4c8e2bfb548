/*
 * Shows a one-button dialog with a title and message passed as arguments, or a no-connection
 * message when either is missing. The OK label comes from the current Lang or a string resource.
 * Arguments go from newInstance into the Bundle, are copied into mTitle and mMessage by
 * handleArguments during onCreate, and are read in onCreateDialog. The target fragment, cast to
 * TextDialogListener in onCreate, is told when OK is pressed, and the instance is retained across
 * configuration changes.
 */
package cz.galrania.aaa_auto.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;

/**
 * The text dialog.
 *
 */

public class TextDialogFragment extends DialogFragment {

    /**
     * These keys are shared by newInstance and handleArguments; changing them on one side only
     * loses the values.
     */
    public static final String
            EXTRA_ARG_TITLE = "title",
            EXTRA_ARG_MESSAGE = "message";

    public interface TextDialogListener {
        void onDialogPositiveClick();
    }

    private TextDialogListener mListener;

    /**
     * Both stay null when the fragment has no arguments, which selects the no-connection branch in
     * onCreateDialog.
     */
    private String mTitle;
    private String mMessage;


    public TextDialogFragment() {

    }

    /**
     * Creates the dialog with no arguments, so it always shows the no-connection message.
     */
    public static TextDialogFragment newInstance() {
        TextDialogFragment dialog = new TextDialogFragment();
        return dialog;
    }

    public static TextDialogFragment newInstance(String title, String message) {
        TextDialogFragment dialog = new TextDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ARG_TITLE, title);
        bundle.putString(EXTRA_ARG_MESSAGE, message);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setRetainInstance(true);

        final Bundle bundle = getArguments();
        // Arguments are read here in onCreate, so mTitle and mMessage are set before
        // onCreateDialog builds the dialog.
        if (null != bundle) handleArguments(bundle);

        try {
            mListener = (TextDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment must implement the listener
            throw new ClassCastException(getTargetFragment().toString() + " must implement " + TextDialogListener.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != getDialog()) getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDestroyView() {
        if (null != getDialog() && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), getTheme(true));
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        String ok;

        Lang data = LangSingleton.getInstance().getLang();

        if (data != null) {
            ok = data.getButtonOk();
        } else {
            ok = getString(R.string.dialog_ok);
        }

        // Both strings must be non-null to be used. For example, newInstance("Info", null) stores
        // a null message, falls through to the no-connection dialog and drops the title as well.
        if (null != mTitle && null != mMessage) {
            builder
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mListener.onDialogPositiveClick();
                        }
                    });
        } else {
            // The fallback has no title but still reports OK to the same listener.
            builder
                    .setMessage(getString(R.string.no_connection))
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mListener.onDialogPositiveClick();
                        }
                    });
        }

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Same API-level theme choice as the conditions dialog; with light true, pre-Honeycomb devices
     * get Theme_Dialog.
     */
    private int getTheme(boolean light) {
        int theme = android.R.style.Theme_Dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            theme = light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            theme = light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        }
        return theme;
    }

    /**
     * Handle remained arguments.
     *
     * @param bundle arguments
     */
    private void handleArguments(final Bundle bundle) {
        // containsKey only guards against a missing key; a key stored with a null value still
        // assigns null.
        if (bundle.containsKey(EXTRA_ARG_TITLE)) {
            mTitle = bundle.getString(EXTRA_ARG_TITLE);
        }

        if (bundle.containsKey(EXTRA_ARG_MESSAGE)) {
            mMessage = bundle.getString(EXTRA_ARG_MESSAGE);
        }
    }
}
