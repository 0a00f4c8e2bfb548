/*
 * Holds a pair of views, an original and its copy, and lets either be read or replaced later
 * through plain getters and setters.
 */
package cz.galrania.aaa_auto.view;

import android.view.View;

public class ViewCopy {
    private View mCopy;
    private View mOriginal;

    /**
     * Leaves both views null until the setters are called.
     */
    public ViewCopy() {}

    public ViewCopy(View original, View copy) {
        mCopy = copy;
        mOriginal = original;
    }

    public View getCopy() {
        return mCopy;
    }

    public void setCopy(View mCopy) {
        this.mCopy = mCopy;
    }

    public View getOriginal() {
        return mOriginal;
    }

    public void setOriginal(View mOriginal) {
        this.mOriginal = mOriginal;
    }
}
