package cz.galrania.aaa_auto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.galrania.aaa_auto.fragment.WalkthroughLargeFragment;

/**
 * The large walkthrough pager: the same four pages as WalkthroughFragmentAdapter, each a
 * WalkthroughLargeFragment for its own index.
 */
public class WalkthroughFragmentLargeAdapter extends WalkthroughFragmentAdapter {

    public WalkthroughFragmentLargeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return WalkthroughLargeFragment.newInstance(position);
    }
}
