package cz.galrania.aaa_auto.adapter;

import android.widget.AbsListView;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeOnScrollListener;

/**
 * Swipe-to-dismiss for the large car park list; it behaves as
 * CarParkSwipeDismissListViewTouchListener (only Car rows can be swiped, banners are left alone).
 */
public class CarParkSwipeDismissListViewTouchLargeListener extends CarParkSwipeDismissListViewTouchListener {

    public CarParkSwipeDismissListViewTouchLargeListener(AbsListView listView, OnDismissCallback callback,
                                                         SwipeOnScrollListener onScroll) {
        super(listView, callback, onScroll);
    }
}
