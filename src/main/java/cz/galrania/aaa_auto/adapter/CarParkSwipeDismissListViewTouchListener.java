package cz.galrania.aaa_auto.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissListViewTouchListener;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeOnScrollListener;

import cz.galrania.aaa_auto.entity.Car;

/**
 * Swipe-to-dismiss for the car park list that leaves banner rows alone: only a row whose item is a
 * Car can be swiped, because the dismiss callback casts the row to Car. A gesture that starts on
 * any other row is not passed to the swipe handling at all, so the list scrolls and clicks as
 * usual.
 */
public class CarParkSwipeDismissListViewTouchListener extends SwipeDismissListViewTouchListener {

    private final AbsListView mListView;
    private boolean mIsParentHorizontalScrollContainer;
    /**
     * True from the down event of a gesture on a row that may not be swiped until that gesture
     * ends.
     */
    private boolean mIgnoringGesture;

    public CarParkSwipeDismissListViewTouchListener(AbsListView listView, OnDismissCallback callback,
                                                    SwipeOnScrollListener onScroll) {
        super(listView, callback, onScroll);
        mListView = listView;
    }

    /**
     * With true, a gesture that starts on a car row keeps a horizontally scrolling parent from
     * taking it, so the row can be swiped.
     */
    public void setIsParentHorizontalScrollContainer(boolean isParentHorizontalScrollContainer) {
        mIsParentHorizontalScrollContainer = isParentHorizontalScrollContainer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = mListView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
            // getItemAtPosition counts header rows the same way pointToPosition does.
            mIgnoringGesture = position == AdapterView.INVALID_POSITION
                    || !(mListView.getItemAtPosition(position) instanceof Car);
            if (!mIgnoringGesture && mIsParentHorizontalScrollContainer) {
                mListView.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (mIgnoringGesture) {
            return false;
        }
        return super.onTouch(view, motionEvent);
    }
}
