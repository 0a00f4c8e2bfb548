/*
 * Supplies a view pager with one image fragment per URL. FragmentStatePagerAdapter builds each
 * page through getItem, and the page count follows the list size.
 */
package cz.galrania.aaa_auto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import cz.galrania.aaa_auto.fragment.ImageLargeFragment;

import java.util.ArrayList;

public class ImageLargeFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private ArrayList<String> mUrls;

    public ImageLargeFragmentAdapter(FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        mUrls = urls;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment is handed the whole URL list together with its own index, not a single
        // URL.
        return ImageLargeFragment.newInstance(mUrls, position);
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

}
