package cz.galrania.aaa_auto.task;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.dialog.ConditionDialogFragment;
import cz.galrania.aaa_auto.dialog.TextDialogFragment;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base of the app's screens. API callbacks handed to runTaskCallback run only while the fragment
 * is resumed; the ones that arrive while it is paused, rotating or on the back stack wait and run
 * in onResume, in the order they came. It also shows the error dialog and answers the OK button
 * of the error and conditions dialogs, which only inform, so OK has nothing more to do.
 */
public class TaskFragment extends Fragment implements TaskManager,
        TextDialogFragment.TextDialogListener, ConditionDialogFragment.ConditionDialogListener {

    private static final String DIALOG_ERROR = "dialog_error";

    /**
     * Requests whose call failed, kept by the subclasses to be sent again on refresh.
     */
    protected Queue<Request> mFailedRequest = new LinkedList<>();

    private final Queue<Runnable> mPendingCallbacks = new LinkedList<>();

    @Override
    public void runTaskCallback(Runnable runnable) {
        if (isResumed()) {
            runnable.run();
        } else {
            mPendingCallbacks.add(runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        while (!mPendingCallbacks.isEmpty()) {
            mPendingCallbacks.poll().run();
        }
    }

    /**
     * Shows the no-connection message.
     */
    public void showErrorDialog() {
        showDialog(TextDialogFragment.newInstance());
    }

    public void showErrorDialog(String title, String message) {
        showDialog(TextDialogFragment.newInstance(title, message));
    }

    /**
     * The dialog calls back its target on OK, so this fragment is the target.
     */
    private void showDialog(DialogFragment dialog) {
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), DIALOG_ERROR);
    }

    /**
     * OK of the error dialog or of the conditions dialog. Both only inform: the dialog closes
     * itself, and consent is given with the screen's own check box.
     */
    @Override
    public void onDialogPositiveClick() {
    }
}
