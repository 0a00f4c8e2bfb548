package cz.galrania.aaa_auto.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;

/**
 * Asks the user to rate the app. Rate (positive), No (negative) and Later (neutral) are delivered
 * to the target fragment through RateDialogListener. Texts come from the loaded Lang, or from the
 * string resources when none is loaded.
 */
public class RateDialogFragment extends DialogFragment {

    public interface RateDialogListener {
        void onRateDialogPositiveClick();

        void onRateDialogNegativeClick();

        void onRateDialogNeutralClick();
    }

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    /**
     * The target fragment must implement RateDialogListener.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getString(R.string.rate_msg);
        String yes = getString(R.string.rate_yes);
        String no = getString(R.string.rate_no);
        String later = getString(R.string.rate_later);

        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            // Each text the Lang lacks keeps its resource fallback.
            message = lang.getRateMsg() != null ? lang.getRateMsg() : message;
            yes = lang.getRateYes() != null ? lang.getRateYes() : yes;
            no = lang.getRateNo() != null ? lang.getRateNo() : no;
            later = lang.getRateLater() != null ? lang.getRateLater() : later;
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((RateDialogListener) getTargetFragment()).onRateDialogPositiveClick();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((RateDialogListener) getTargetFragment()).onRateDialogNegativeClick();
                    }
                })
                .setNeutralButton(later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((RateDialogListener) getTargetFragment()).onRateDialogNeutralClick();
                    }
                })
                .create();
    }
}
