/*
 * Builds a three-page section on the support action bar: a ViewPager with shops, why-AAA and
 * contacts pages, mirrored by three action bar tabs in the same order. Paging and tab taps drive
 * each other, and each tab selection also logs an analytics event, and for tabs 0 and 1 it sets
 * ShopsFragment's map visibility. The instance is retained, so the page index saved in
 * onDestroyView restores the pager in the next onCreateView. Tabs and tab navigation mode are
 * added in onCreateView and removed in onDestroyView, and the two must stay paired.
 */
package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;

public class AAAAutoFragment extends TaskFragment implements ActionBar.TabListener{

    /**
     * Creates pages on demand for the child fragment manager; positions 0, 1 and 2 must match the
     * order of the tabs added in onCreateView.
     */
    public static class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            TaskFragment fragment;
            switch (i) {
                case 0:
                    fragment = new ShopsFragment();
                    break;

                case 1:
                    // This side effect belongs to page creation. It runs whenever page 1 is built,
                    // including as an offscreen neighbour, not only when it is shown; the shops page
                    // shows its map again when its view is made and when its tab is selected.
                    ShopsFragment.setMapVisibility(false);
                    fragment = new WhyAAAFragment();
                    break;

                case 2:
                    fragment = new ContactsFragment();
                    break;

                // Not reached while getCount returns 3; any other index would fall back to a shops
                // page.
                default:
                    fragment = new ShopsFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private View mRootView;

    private ViewPager mViewPager;

    /**
     * Static, so it outlives this instance and is reachable from the static setActionbar; it holds
     * the menu from the latest onCreateOptionsMenu.
     */
    private static Menu mMenu;
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    /**
     * Survives view rebuilds because the instance is retained; it starts at 0, the shops page.
     */
    private int mPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(
                R.layout.fragment_aaa_auto, container, false);

        setHasOptionsMenu(true);

        // Built on the child fragment manager so that the pages belong to this fragment rather
        // than to the activity.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
        final ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        String title;
        String contacts;
        String why;
        String shops;
        Lang lang = LangSingleton.getInstance().getLang();
        // When a Lang is loaded, all four labels come from it; otherwise all four come from string
        // resources, so the two sources are never mixed.
        if(lang != null){
            title = lang.getAaaAutoTitle();
            contacts = lang.getAaaContact();
            why = lang.getAaaWhyAaa();
            shops = lang.getAaaShops();
        }else{
            title = getString(R.string.aaa_title);
            contacts = getString(R.string.aaa_contacts);
            why = getString(R.string.aaa_why);
            shops = getString(R.string.aaa_shops);
        }
        actionBar.setTitle(title);

        mViewPager = (ViewPager) mRootView.findViewById(R.id.vpPager);
        // The pages of an earlier view (they live in the child manager) are removed: the new
        // pages take over their static root views, and the manager then fails reordering them.
        FragmentTransaction stale = getChildFragmentManager().beginTransaction();
        // The manager's list is null until its first page is added.
        List<Fragment> pages = getChildFragmentManager().getFragments();
        for (Fragment page : pages != null ? pages : Collections.<Fragment>emptyList()) {
            if (page != null && page.getId() == R.id.vpPager) {
                stale.remove(page);
            }
        }
        stale.commitAllowingStateLoss();
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Keeps the tab in step with swipes. Selecting the tab calls onTabSelected, which sets the
        // pager to the page it is already on, so the exchange stops there.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);

            }
        });

        // The pager saves no state of its own; the page to show after a rebuild comes from
        // mPosition instead.
        mViewPager.setSaveEnabled(false);

        // Tabs are added in adapter order, so a tab's position is also its page index in
        // onTabSelected.
        actionBar.addTab(actionBar.newTab().setText(shops).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(why).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(contacts).setTabListener(this));

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // For a saved index other than 0, this fires onPageSelected, which selects the matching
        // tab, so tab and page agree after a rebuild.
        mViewPager.setCurrentItem(mPosition);
        return mRootView;
    }

    /**
     * Left empty: when the page listener selects the tab that is already current, the call lands
     * here and must not act again.
     */
    @Override
    public void onTabReselected(android.support.v7.app.ActionBar.Tab tab,
            FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab 0 restores whatever map state ShopsFragment last reported, tab 1 hides the map and
        // tab 2 leaves it alone; each tab logs its own click event.
        mViewPager.setCurrentItem(tab.getPosition());
        switch (tab.getPosition()) {
            case 0:
                //branches
                ShopsFragment.setMapVisibility(ShopsFragment.isMap());
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category, R.string.analytics_button_click_action, R.string.analytics_aaa_auto_view_label_branches_click);
                break;

            case 1:
                //why aaa
                ShopsFragment.setMapVisibility(false);
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category, R.string.analytics_button_click_action, R.string.analytics_aaa_auto_view_label_why_aaa_click);
                break;

            case 2:
                //contacts
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category, R.string.analytics_button_click_action, R.string.analytics_aaa_auto_view_label_contacts_click);
                break;
        }
    }

    @Override
    public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab,
            FragmentTransaction ft) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears both the menu passed in and the one kept from last time, so items from another
        // screen or an earlier inflation are gone before menu_shops is inflated.
        if (menu != null) {
            menu.clear();
        }
        if(mMenu != null){
            mMenu.clear();
        }
        inflater.inflate(R.menu.menu_shops, menu);
        Lang lang = LangSingleton.getInstance().getLang();
        // With a loaded Lang, its texts replace the list and map titles from the menu resource.
        if(lang != null){
            menu.findItem(R.id.action_list).setTitle(lang.getShopListTitle());
            menu.findItem(R.id.action_map).setTitle(lang.getMapTitle());
        }
        // Stored so that setActionbar can change item visibility later without a menu argument.
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only page 0 (shops) gets the list/map items. Every other page shows just the two empty
        // placeholders.
        if(mViewPager != null && mViewPager.getCurrentItem() == 0){
            setActionbar();
        }else{
            hideMenu(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Does nothing until a menu has been created, or when any of the six items is missing.
     * Example: with ShopsFragment.isMap() true, list and nearest-shop show while map and sort
     * hide; with false it is the reverse. The two placeholders stay hidden either way.
     */
    public static void setActionbar() {
        if(mMenu != null){
            boolean isMap = ShopsFragment.isMap();

            MenuItem listItem = mMenu.findItem(R.id.action_list);
            MenuItem mapItem = mMenu.findItem(R.id.action_map);
            MenuItem sortItem = mMenu.findItem(R.id.action_sort);
            MenuItem nearestItem = mMenu.findItem(R.id.action_nearest_shop);
            MenuItem empty1 = mMenu.findItem(R.id.action_empty1);
            MenuItem empty2 = mMenu.findItem(R.id.action_empty2);

            if(listItem != null && mapItem != null && nearestItem != null && sortItem != null && empty1 != null && empty2 != null){
                if(isMap){
                    listItem.setVisible(true);
                    mapItem.setVisible(false);
                    sortItem.setVisible(false);
                    nearestItem.setVisible(true);
                    empty1.setVisible(false);
                    empty2.setVisible(false);
                }else{
                    listItem.setVisible(false);
                    mapItem.setVisible(true);
                    sortItem.setVisible(true);
                    nearestItem.setVisible(false);
                    empty1.setVisible(false);
                    empty2.setVisible(false);
                }
            }
        }
    }

    /**
     * Hides the four shop items and shows the two placeholders; if any item is missing, the menu
     * is left unchanged.
     */
    private void hideMenu(Menu menu) {
        if(menu != null){
            MenuItem listItem = menu.findItem(R.id.action_list);
            MenuItem mapItem = menu.findItem(R.id.action_map);
            MenuItem sortItem = menu.findItem(R.id.action_sort);
            MenuItem nearestItem = menu.findItem(R.id.action_nearest_shop);
            MenuItem empty1 = menu.findItem(R.id.action_empty1);
            MenuItem empty2 = menu.findItem(R.id.action_empty2);

            if(listItem != null && mapItem != null && nearestItem != null && sortItem != null && empty1 != null && empty2 != null){
                listItem.setVisible(false);
                mapItem.setVisible(false);
                sortItem.setVisible(false);
                nearestItem.setVisible(false);
                empty1.setVisible(true);
                empty2.setVisible(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // mViewPager is still set after super returns, so its current page can be saved into
        // mPosition for the next onCreateView.
        super.onDestroyView();
        mPosition = mViewPager.getCurrentItem();
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        // Returning to standard mode and removing all tabs undoes onCreateView; without this, each
        // rebuild would add another three tabs and tabs would remain on other screens.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.removeAllTabs();
    }

}
