package cz.galrania.aaa_auto.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import cz.galrania.aaa_auto.R;

/**
 * Drives an undo bar: a view holding a message (R.id.undobar_message) and an undo button
 * (R.id.undobar_button). showUndoBar shows it for a few seconds. Tapping undo hides it and calls
 * onUndo with the token. When the bar goes away without an undo (timeout or hideUndoBar), onHide
 * is called, which lets the listener commit the action.
 */
public class UndoBarController {

    public interface UndoListener {
        void onUndo(Parcelable token);

        void onHide();
    }

    /**
     * How long the bar stays before it hides by itself.
     */
    private static final long HIDE_DELAY = 5000;
    private static final long FADE_DURATION = 200;

    private final View mBarView;
    private final TextView mMessageView;
    private final UndoListener mUndoListener;
    private final Handler mHideHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideUndoBar(false);
        }
    };

    private Parcelable mUndoToken;
    private boolean mShown;

    /**
     * The bar starts hidden.
     */
    public UndoBarController(View undoBarView, UndoListener undoListener) {
        mBarView = undoBarView;
        mUndoListener = undoListener;
        mMessageView = (TextView) mBarView.findViewById(R.id.undobar_message);
        mBarView.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden without onHide, since the action is undone rather than committed.
                Parcelable token = mUndoToken;
                hide(false);
                mUndoListener.onUndo(token);
            }
        });
        mBarView.setVisibility(View.GONE);
    }

    /**
     * Shows the bar with the message and restarts its timeout. A bar already shown is reused
     * without calling onHide for the action it showed before.
     *
     * @param immediate true to show it at once, false to fade it in
     */
    public void showUndoBar(boolean immediate, CharSequence message, Parcelable undoToken) {
        mUndoToken = undoToken;
        mMessageView.setText(message);
        mShown = true;

        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, HIDE_DELAY);

        mBarView.animate().cancel();
        mBarView.setVisibility(View.VISIBLE);
        if (immediate) {
            mBarView.setAlpha(1f);
        } else {
            mBarView.setAlpha(0f);
            mBarView.animate().alpha(1f).setDuration(FADE_DURATION);
        }
    }

    /**
     * Hides the bar. If it was shown, onHide is called, because the action was not undone.
     *
     * @param immediate true to hide it at once, false to fade it out
     */
    public void hideUndoBar(boolean immediate) {
        boolean wasShown = mShown;
        hide(immediate);
        if (wasShown) {
            mUndoListener.onHide();
        }
    }

    private void hide(boolean immediate) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mShown = false;
        mUndoToken = null;

        mBarView.animate().cancel();
        if (immediate) {
            mBarView.setVisibility(View.GONE);
        } else {
            mBarView.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // A show that came during the fade keeps the bar visible.
                    if (!mShown) {
                        mBarView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
