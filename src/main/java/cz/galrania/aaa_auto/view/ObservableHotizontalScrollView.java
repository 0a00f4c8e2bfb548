package cz.galrania.aaa_auto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each change of its scroll offset to a listener, so that
 * two strips can be kept in step. Declared in layouts by its full class name.
 */
public class ObservableHotizontalScrollView extends HorizontalScrollView {

    /**
     * Told the new and the old offset after every scroll change of the view.
     */
    public interface HotizontalScrollViewListener {
        void onScrollChanged(ObservableHotizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private HotizontalScrollViewListener mScrollViewListener;

    public ObservableHotizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(HotizontalScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
