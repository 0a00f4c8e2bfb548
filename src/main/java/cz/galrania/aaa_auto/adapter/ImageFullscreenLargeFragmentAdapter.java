/*
 * Supplies a view pager with one full-screen image fragment per URL in the given list.
 * FragmentStatePagerAdapter creates each page on demand through getItem, drops pages that go off
 * screen and keeps their saved state.
 */
package cz.galrania.aaa_auto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import cz.galrania.aaa_auto.fragment.ImageFullscreenLargeFragment;

import java.util.ArrayList;

public class ImageFullscreenLargeFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private ArrayList<String> mUrls;

    public ImageFullscreenLargeFragmentAdapter(FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        mUrls = urls;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets only its own URL, picked by position.
        return ImageFullscreenLargeFragment.newInstance(mUrls.get(position));
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

}
