/*
 * Feeds a ViewPager one ImageFullscreenFragment per URL, and the page count equals the list size.
 * Each page receives only the URL at its own position. Pages away from the current one may be
 * destroyed with saved state, as FragmentStatePagerAdapter does.
 */
package cz.galrania.aaa_auto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import cz.galrania.aaa_auto.fragment.ImageFullscreenFragment;

import java.util.ArrayList;

public class ImageFullscreenFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    private ArrayList<String> mUrls;

    public ImageFullscreenFragmentAdapter(FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        this.mUrls = urls;
    }

    @Override
    public int getIconResId(int index) {
        // Returns icon resource 0 for every page.
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFullscreenFragment.newInstance(mUrls.get(position));
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

}
