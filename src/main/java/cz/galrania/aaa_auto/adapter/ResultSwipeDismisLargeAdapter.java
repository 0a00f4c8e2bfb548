package cz.galrania.aaa_auto.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;

/**
 * Swipe wrapper for the large search results; it behaves as ResultSwipeDismisAdapter.
 */
public class ResultSwipeDismisLargeAdapter extends ResultSwipeDismisAdapter {

    public ResultSwipeDismisLargeAdapter(BaseAdapter baseAdapter, OnDismissCallback callback, View rootView) {
        super(baseAdapter, callback, rootView);
    }
}
