/*
 * Shows a cancelable terms dialog whose body is the HTML agreement text from the loaded Lang.
 * Tapping the text closes the dialog and opens ConditionWebViewFragment in MainActivity. The
 * listener is the target fragment set before showing, and the OK button reports through
 * onDialogPositiveClick. The fragment is retained, and onDestroyView clears the dismiss message so
 * rotation does not close the dialog.
 */
package cz.galrania.aaa_auto.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.fragment.ConditionWebViewFragment;
import cz.galrania.aaa_auto.widget.RobotoTextView;

public class ConditionDialogFragment extends DialogFragment {

    private ConditionDialogListener mListener;
    private View mRootView;

    public static ConditionDialogFragment newInstance() {
        ConditionDialogFragment fragment = new ConditionDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back, and after onActivityCreated a touch outside, can cancel the dialog, and cancelling
        // skips the listener callback.
        setCancelable(true);
        setRetainInstance(true);
        try {
            // The target fragment must be set before the dialog is added, and a target of the
            // wrong type fails here with a ClassCastException naming the interface.
            mListener = (ConditionDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString()
                    + " must implement " + ConditionDialogListener.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Clears the dismiss message of the retained dialog before its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));

        // Builder for dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Init layout
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_condition, null);

        // Set text field
        LangSingleton langSingleton = LangSingleton.getInstance();
        RobotoTextView tvConditions = (RobotoTextView) mRootView.findViewById(R.id.tvConditions);

        // Without a loaded Lang the text view keeps whatever the layout provides, and
        // Html.fromHtml turns the agreement markup into styled text.
        if (langSingleton.getLang() != null) {
            tvConditions.setText(Html.fromHtml(langSingleton.getLang().getmGdprAgreementText()));
        }
        // The whole text view is clickable, not a span inside it, and the dialog is dismissed
        // before the new fragment is shown.
        tvConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // This cast assumes the host activity is MainActivity, so any other host throws
                // ClassCastException on tap.
                MainActivity activity = (MainActivity) getActivity();
                activity.showFragment(new ConditionWebViewFragment(), true);
            }
        });

        // Lang is read again here, and the title and OK label fall back to string resources when
        // it is null.
        Lang lang = LangSingleton.getInstance().getLang();
        String title = lang != null ? lang.getTermsOfUseTitle() : getString(R.string.global_conditions_title);

        String ok = lang != null ? lang.getButtonOk() : getString(R.string.dialog_ok);

        builder.setTitle(title)
                .setView(mRootView)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Called on each OK press, and the AlertDialog dismisses itself
                        // afterwards.
                        mListener.onDialogPositiveClick();
                    }
                });

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Returns the dialog theme available on the running API level.
     *
     * @param light whether a light theme is wanted (API 11 and newer)
     *
     * @return theme resource id
     */
    private int getTheme(boolean light) {
        int theme;

        // API 14 and newer get DeviceDefault, 11 to 13 get Holo, and older versions get
        // Theme_Dialog with the light flag ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            theme = light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            theme = light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        } else {
            theme = android.R.style.Theme_Dialog;
        }
        return theme;
    }

    /*
     * The target fragment of this dialog must implement this interface
     * to receive the positive button callback.
     */
    public interface ConditionDialogListener {
        /**
         * The target fragment's callback for the OK button, reached through mListener.
         */
        public void onDialogPositiveClick();
    }
}
