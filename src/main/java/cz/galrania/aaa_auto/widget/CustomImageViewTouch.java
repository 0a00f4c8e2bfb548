/*
 * A PhotoView whose zooming is switched off in every constructor, with a touch listener that tells
 * the parent whether it may intercept touches: it blocks interception while the image scale is
 * above 1 and allows it otherwise.
 */
package cz.galrania.aaa_auto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import uk.co.senab.photoview.PhotoView;

public class CustomImageViewTouch extends PhotoView {
    public CustomImageViewTouch(Context context) {
        // Passes null attributes, so only the defaults apply.
        super(context, null);
        initView();
    }

    public CustomImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CustomImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Runs after the superclass constructor, so it overrides any zoomable setting made there.
        setZoomable(false);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent from stealing touches while the image is zoomed in
                if (getScale() > 1f) {
                    // A scale of 2.0 blocks interception, while exactly 1.0 allows it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the view's own onTouchEvent
                // still receives it.
                return false;
            }
        });
    }
}
