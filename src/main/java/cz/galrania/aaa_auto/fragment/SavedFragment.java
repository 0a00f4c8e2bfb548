/*
 * Shows saved searches and search history as two pages of a ViewPager, kept in step with two
 * action bar tabs on MainActivity. Swiping a page selects the matching tab, and selecting a tab
 * moves the pager and logs an analytics event. Titles come from LangSingleton when loaded, else
 * from string resources. Because the fragment is retained, mPosition carries the current page from
 * onDestroyView into the next onCreateView, and onDestroyView puts the activity's action bar back
 * into standard mode without tabs.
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
import android.view.View;
import android.view.ViewGroup;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;

public class SavedFragment extends TaskFragment implements ActionBar.TabListener {

    private View mRootView;
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Starts at page 0 (saved searches); written in onDestroyView and reapplied at the end of
     * onCreateView.
     */
    private int mPosition = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setRetainInstance( true );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        mRootView = inflater.inflate( R.layout.fragment_saved, container, false );
        setHasOptionsMenu( true );

        // Pages are created by the child fragment manager of this fragment, not by the activity's
        // fragment manager.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter( getChildFragmentManager() );

        Lang lang = LangSingleton.getInstance().getLang();
        // Requires MainActivity as host; the action bar and its tabs belong to the activity, not
        // this fragment.
        final ActionBar actionBar = ( (MainActivity) getActivity() ).getSupportActionBar();
        String savedTitle;
        String historyTitle;
        if ( lang != null ) {
            actionBar.setTitle( lang.getStoredSearchesTitle() );
            savedTitle = lang.getStoredSearchesStoredTitle();
            historyTitle = lang.getStoredSearchesHistoryTitle();
        } else {
            actionBar.setTitle( R.string.search_history_ab_title );
            savedTitle = getString( R.string.saved_seach_title );
            historyTitle = getString( R.string.saved_history_title );
        }
        mViewPager = ( ViewPager ) mRootView.findViewById( R.id.vpPager );
        mViewPager.setAdapter( mAppSectionsPagerAdapter );
        // Page-to-tab sync; tab-to-page sync happens in onTabSelected.
        mViewPager.setOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected( int position ) {
                actionBar.setSelectedNavigationItem( position );
            }
        } );
        // The pager saves no state of its own; the page is restored from mPosition instead.
        mViewPager.setSaveEnabled( false );

        // For each of the sections in the app, add a tab to the action bar.
        for ( int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++ ) {

            // Index 0 gets the saved title and every other index the history title, matching
            // getItem's order for the two pages.
            actionBar.addTab( actionBar.newTab().setText( ( i == 0 ) ? savedTitle : historyTitle ).setTabListener( this ) );
        }
        // Switches to tab navigation only after all tabs exist.
        actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );

        mViewPager.setCurrentItem( mPosition );

        return mRootView;
    }

    /**
     * Static, so it holds no reference to the enclosing fragment; getItem builds a new page
     * fragment each time the pager asks for one.
     */
    public static class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {

        public AppSectionsPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int i ) {
            TaskFragment fragment;
            switch ( i ) {
                case 0:
                    fragment = new SavedSeachFragment();
                    break;
                case 1:
                    fragment = new HistorySearchFragment();
                    break;

                // Unreachable while getCount returns 2; falls back to the saved-searches page.
                default:
                    fragment = new SavedSeachFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Drives both the number of pages and the tab loop in onCreateView.
            return 2;
        }
    }

    @Override
    public void onTabReselected( ActionBar.Tab arg0, FragmentTransaction arg1 ) {
    }

    @Override
    public void onTabSelected( ActionBar.Tab tab, FragmentTransaction arg1 ) {

        // Moves the pager first, then logs for position 0 or 1; any other position logs nothing.
        mViewPager.setCurrentItem( tab.getPosition() );
        // send tab change event to analytics
        switch ( tab.getPosition() ) {
            case 0:
                AutoApplication.getInstance().sendEvent( R.string.analytics_stored_history_view_category,
                        R.string.analytics_button_click_action, R.string.analytics_stored_history_view_label_saved_click );
                break;
            case 1:
                AutoApplication.getInstance().sendEvent( R.string.analytics_stored_history_view_category,
                        R.string.analytics_button_click_action, R.string.analytics_stored_history_view_label_history_click );
                break;
        }
    }

    @Override
    public void onTabUnselected( ActionBar.Tab arg0, FragmentTransaction arg1 ) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Read after super.onDestroyView but before the tabs are removed, so the next view opens
        // on the same page.
        mPosition = mViewPager.getCurrentItem();
        // back to standard navigation without tabs
        final ActionBar actionBar = ( (MainActivity) getActivity() ).getSupportActionBar();
        actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );
        // onCreateView adds tabs every time, so removing them here keeps them from piling up on
        // the activity's action bar.
        actionBar.removeAllTabs();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a screen view on every start.
        AutoApplication.getInstance().sendView( R.string.analytics_stored_history_view );
    }
}
