/*
 * Shows a dialog with the HTML agreement text, a title and an OK button, all taken from the Lang
 * held by LangSingleton; the title and button fall back to string resources when no Lang is
 * loaded. In onCreate the target fragment is cast to ConditionLargeDialogListener, and it is told
 * through onDialogPositiveClick when OK is pressed. A tap on the text closes the dialog and opens
 * the full conditions instead. The instance is retained across configuration changes, and
 * onDestroyView keeps the retained dialog from being dismissed.
 */
package cz.galrania.aaa_auto.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.ConditionsLargeActivity;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.fragment.ConditionWebViewFragment;
import cz.galrania.aaa_auto.widget.RobotoTextView;

/**
 * The conditions dialog.
 *
 */

public class ConditionLargeDialogFragment extends DialogFragment {

    /**
     * Callback for the target fragment, called from the OK button handler with no arguments, so
     * the receiver only learns that the user confirmed.
     */
    public interface ConditionLargeDialogListener {
        void onDialogPositiveClick();

    }

    /**
     * Set once in onCreate from the target fragment and used only by the OK button handler.
     */
    private ConditionLargeDialogListener mListener;
    /**
     * Holds the inflated dialog_condition layout and is replaced each time onCreateDialog runs.
     */
    private View mRootView;

    /**
     * Sets no arguments; onCreate reads the listener from the target fragment, so that target
     * should be set before the dialog is shown.
     */
    public static ConditionLargeDialogFragment newInstance() {
        ConditionLargeDialogFragment dialog = new ConditionLargeDialogFragment();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Retaining the instance keeps mListener across configuration changes, and onDestroyView
        // below checks this flag.
        setRetainInstance(true);
        try {
            mListener = (ConditionLargeDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment must implement the listener
            throw new ClassCastException(getTargetFragment().toString() + " must implement " + ConditionLargeDialogListener.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment is not shown as a dialog, hence the check;
        // otherwise a tap outside cancels the dialog.
        if (null != getDialog()) getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is destroyed on a configuration change, so it shows again
        // afterwards.
        if (null != getDialog() && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wraps the activity in the light dialog theme picked by getTheme, so the AlertDialog is
        // styled by API level instead of by the activity's theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), getTheme(true));
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_condition, null);

        // get data from lang manager
        LangSingleton langSingleton = LangSingleton.getInstance();

        // conditions
        final RobotoTextView tvConditions = (RobotoTextView) mRootView.findViewById(R.id.tvConditions);
        // With no Lang loaded, the text view keeps whatever the layout defines.
        if (langSingleton.getLang() != null) {
            tvConditions.setText(Html.fromHtml(langSingleton.getLang().getmGdprAgreementText()));
        }

        // Tapping the conditions text closes the dialog and opens the full conditions in a web
        // view: in MainActivity's content, or on the tablet (MainLargeActivity) as
        // ConditionsLargeActivity, as BookConditionLargeDialogFragment does.
        tvConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss
                ConditionLargeDialogFragment.this.dismiss();
                // show web view fragment
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFragment(new ConditionWebViewFragment(), true);
                } else {
                    startActivity(new Intent(getActivity(), ConditionsLargeActivity.class));
                }

            }
        });

        String title;
        String ok;

        // The title and the button label follow the same rule: the Lang string when a Lang is
        // loaded, otherwise the bundled resource.
        Lang data = LangSingleton.getInstance().getLang();

        if (data != null) {
            title = data.getTermsOfUseTitle();
        } else {
            title = getString(R.string.global_conditions_title);
        }

        if (data != null) {
            ok = data.getButtonOk();
        } else {
            ok = getString(R.string.dialog_ok);
        }

        builder
                .setTitle(title)
                .setView(mRootView)
                // Add action buttons
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // send pick
                        mListener.onDialogPositiveClick();
                    }
                });

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Picks the theme by API level: with light true, API 14+ gets Theme_DeviceDefault_Light_Dialog
     * and API 11 to 13 gets Theme_Holo_Light_Dialog. Below 11 it always returns Theme_Dialog and
     * ignores light.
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


}
