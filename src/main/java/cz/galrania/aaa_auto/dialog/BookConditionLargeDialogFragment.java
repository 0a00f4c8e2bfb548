/*
 * Shows a cancelable conditions dialog whose localized text carries a link to
 * ConditionsLargeActivity, placed by fixed character offsets for each language. onCreate takes the
 * target fragment as the listener, so setTargetFragment must be called before the dialog is shown.
 * The OK button built in onCreateDialog reports back through onDialogPositiveClick. The instance
 * is retained across configuration changes.
 */
package cz.galrania.aaa_auto.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.View;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.ConditionsLargeActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.Locale;

public class BookConditionLargeDialogFragment extends DialogFragment {

    private BookConditionLargeDialogListener mListener;
    private View mRootView;

    public static BookConditionLargeDialogFragment newInstance() {
        BookConditionLargeDialogFragment fragment = new BookConditionLargeDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Retaining keeps mListener and mRootView across rotation, which is why onDestroyView
        // clears the dismiss message.
        setRetainInstance(true);
        try {
            // A target that does not implement the listener fails here with a ClassCastException
            // naming the required interface, rather than later on a button press.
            mListener = (BookConditionLargeDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString()
                    + " must implement " + BookConditionLargeDialogListener.class.getName());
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
        // Without this, the retained dialog's dismiss message fires when the view is torn down on
        // rotation, and the dialog closes.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getTheme(true) picks the light dialog theme on API 11 and newer, and the builder takes
        // the theme of the dialog it creates from this wrapper.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));

        // Builder for dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Init layout
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_condition, null);

        String clickMessage = getString(R.string.global_conditions_text);
        SpannableString ss = new SpannableString(clickMessage);
        // The span dismisses this dialog first, then opens ConditionsLargeActivity from the host
        // activity.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                dismiss();
                Intent intent = new Intent(BookConditionLargeDialogFragment.this.getActivity(), ConditionsLargeActivity.class);
                startActivity(intent);
            }
        };

        // Link position inside the localized conditions text
        Locale locale = Locale.getDefault();
        // Offsets index into the localized global_conditions_text, start inclusive and end
        // exclusive, so for en characters 309 to 361 (53 chars) become the link. Editing that
        // string means moving these numbers, and an end beyond the text length makes setSpan
        // throw.
        if (locale.getLanguage().equalsIgnoreCase("en")) {
            ss.setSpan(clickableSpan, 309, 362, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (locale.getLanguage().equalsIgnoreCase("ru")) {
            ss.setSpan(clickableSpan, 244, 285, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (locale.getLanguage().equalsIgnoreCase("de")) {
            ss.setSpan(clickableSpan, 402, 443, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (locale.getLanguage().equalsIgnoreCase("sk")) {
            ss.setSpan(clickableSpan, 346, 376, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (locale.getLanguage().equalsIgnoreCase("pl")) {
            ss.setSpan(clickableSpan, 321, 351, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (locale.getLanguage().equalsIgnoreCase("hu")) {
            ss.setSpan(clickableSpan, 317, 344, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else { // default
            // Any language not listed above falls back to the range 318 to 348, a 30-character
            // link.
            ss.setSpan(clickableSpan, 318, 348, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        RobotoTextView tvConditions = (RobotoTextView) mRootView.findViewById(R.id.tvConditions);
        tvConditions.setText(ss);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the text
        // is inert.
        tvConditions.setMovementMethod(LinkMovementMethod.getInstance());

        // The title and button label come from the loaded Lang when present, and otherwise from
        // bundled string resources.
        Lang lang = LangSingleton.getInstance().getLang();
        String title = lang != null ? lang.getTermsOfUseTitle() : getString(R.string.global_conditions_title);

        String ok = lang != null ? lang.getButtonOk() : getString(R.string.dialog_ok);

        builder.setTitle(title)
                .setView(mRootView)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The AlertDialog closes itself after this button handler returns.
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
        // Theme_Dialog, where the light flag is ignored.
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
    public interface BookConditionLargeDialogListener {
        /**
         * Invoked each time the OK button is pressed, on the target fragment resolved in onCreate.
         */
        public void onDialogPositiveClick();
    }
}
