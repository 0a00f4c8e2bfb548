package cz.galrania.aaa_auto.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

/**
 * Swipe wrapper for the search results. A swipe on a row is reported to the callback, which toggles
 * the car's car-park flag and removes nothing: the row stays in the list, and once the swipe
 * animation is done it is drawn again with its new state.
 */
public class ResultSwipeDismisAdapter extends SwipeDismissAdapter {

    /**
     * @param rootView the screen's root view; the swipe needs nothing from it
     */
    public ResultSwipeDismisAdapter(BaseAdapter baseAdapter, OnDismissCallback callback, View rootView) {
        super(baseAdapter, callback);
    }
}
