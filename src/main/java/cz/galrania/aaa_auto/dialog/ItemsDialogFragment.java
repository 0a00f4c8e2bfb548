package cz.galrania.aaa_auto.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Single-choice list with a title. A pick closes the dialog and is delivered to the target
 * fragment through ItemsDialogListener. Screens with several pickers tell them apart by the
 * "title" argument.
 */
public class ItemsDialogFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance. Screens read EXTRA_ARG_TITLE back to route the pick.
     */
    public static final String
            EXTRA_ARG_TITLE = "title",
            EXTRA_ARG_ITEMS = "items";

    public interface ItemsDialogListener {
        void onDialogItemClick(DialogFragment dialog, int which);
    }

    public static ItemsDialogFragment newInstance(String title, CharSequence[] items) {
        ItemsDialogFragment dialog = new ItemsDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ARG_TITLE, title);
        bundle.putCharSequenceArray(EXTRA_ARG_ITEMS, items);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * The target fragment must implement ItemsDialogListener; it is looked up at the pick, so a
     * recreated target is reached too.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(EXTRA_ARG_TITLE))
                .setItems(getArguments().getCharSequenceArray(EXTRA_ARG_ITEMS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ItemsDialogListener) getTargetFragment()).onDialogItemClick(ItemsDialogFragment.this, which);
                    }
                })
                .create();
    }
}
