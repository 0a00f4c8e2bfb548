/*
 * Feeds a ViewPager one ImageFragment per URL; each page receives the whole URL list plus its own
 * position. As a FragmentStatePagerAdapter, it lets fragments for pages away from the current one
 * be destroyed with their state saved.
 */
package cz.galrania.aaa_auto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import cz.galrania.aaa_auto.fragment.ImageFragment;

import java.util.ArrayList;

public class ImageFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    private ArrayList<String> mUrls;

    public ImageFragmentAdapter(FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        this.mUrls = urls;
    }

    @Override
    public int getIconResId(int index) {
        // Every page reports icon resource 0.
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(mUrls, position);
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

}
