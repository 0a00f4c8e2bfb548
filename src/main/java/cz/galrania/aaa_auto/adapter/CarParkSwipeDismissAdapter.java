/*
 * Wraps a BaseAdapter with swipe-to-dismiss that uses CarParkSwipeDismissListViewTouchListener.
 * That listener is built in setAbsListView from the dismiss callback and a SwipeOnScrollListener
 * made in the constructor, and data changes and the horizontal-scroll-parent flag are forwarded to
 * it. setAbsListView has to run before notifyDataSetChanged, which calls the listener directly.
 */
package cz.galrania.aaa_auto.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeOnScrollListener;

public class CarParkSwipeDismissAdapter extends SwipeDismissAdapter{

    private CarParkSwipeDismissListViewTouchListener mSwipeDismissListViewTouchListener;
    private OnDismissCallback mCallback;
    private SwipeOnScrollListener mOnScroll;

    public CarParkSwipeDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
        super(baseAdapter, callback);
        this.mCallback = callback;
        // Created once and handed to every listener built in setAbsListView.
        mOnScroll = new SwipeOnScrollListener();
    }

    @Override
    public void setAbsListView(AbsListView listView) {
        super.setAbsListView(listView);
        // A fresh listener is made each time a list view is attached, and it takes the current
        // horizontal-scroll-parent flag.
        mSwipeDismissListViewTouchListener = new CarParkSwipeDismissListViewTouchListener(listView, mCallback, mOnScroll);
        mSwipeDismissListViewTouchListener.setIsParentHorizontalScrollContainer(isParentHorizontalScrollContainer());
        // Set after the superclass call, so this listener takes the place of any touch listener
        // that call installed.
        listView.setOnTouchListener(mSwipeDismissListViewTouchListener);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mSwipeDismissListViewTouchListener.notifyDataSetChanged();
    }

    @Override
    public void setIsParentHorizontalScrollContainer(boolean isParentHorizontalScrollContainer) {
        super.setIsParentHorizontalScrollContainer(isParentHorizontalScrollContainer);
        // The flag can be set before any list view is attached; the superclass then keeps it, and
        // setAbsListView copies it into the listener later.
        if (mSwipeDismissListViewTouchListener != null) {
            mSwipeDismissListViewTouchListener.setIsParentHorizontalScrollContainer(isParentHorizontalScrollContainer);
        }
    }

}
