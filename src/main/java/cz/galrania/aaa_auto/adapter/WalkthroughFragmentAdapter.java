/*
 * Feeds the walkthrough pages to a ViewPager; FragmentPagerAdapter calls getItem only when the
 * fragment manager holds no fragment for that position yet.
 */
package cz.galrania.aaa_auto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.galrania.aaa_auto.fragment.WalkthroughFragment;

/**
 * The walkthrough pager: four pages, each a WalkthroughFragment for its own index.
 */
public class WalkthroughFragmentAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 4;

    public WalkthroughFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map straight to the page index.
        return WalkthroughFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
