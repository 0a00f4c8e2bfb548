/*
 * Shows a two-page pager of saved searches and search history, with a tab strip above it.
 * onCreateView builds a FragmentStatePagerAdapter on the child fragment manager. It sets the
 * action bar title and tab labels from the loaded Lang or, when none is loaded, from string
 * resources, and wires swipes and tab taps to selectTab. selectTab moves the pager, reports an
 * analytics event and moves the highlight line. Because the instance is retained, mPosition
 * carries the current page from onDestroyView to the next onCreateView.
 */
package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;

public class SavedLargeFragment extends TaskFragment {
	private View mRootView;
	private ViewPager mViewPager;
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	/**
	 * Page to show when the view is rebuilt; written in onDestroyView, read at the end of
	 * onCreateView, and starts at the first page.
	 */
	private int mPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so mPosition, across configuration changes, so the rebuilt view
		// reopens the last page.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_saved_large, container, false);
		setHasOptionsMenu(true);
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
		String seachTab;
		String historyTab;
		Lang lang = LangSingleton.getInstance().getLang();
		// Assumes the host is a MainLargeActivity; any other host fails this cast.
		ActionBar actionBar = ((MainLargeActivity) getActivity()).getSupportActionBar();
		if (lang != null) {
			actionBar.setTitle(lang.getStoredSearchesTitle());
			seachTab = lang.getSavedSeachLargeTitle();
			historyTab = lang.getSavedHistoryLargeTitle();
		} else {
			actionBar.setTitle(R.string.search_history_ab_title);
			seachTab = getString(R.string.saved_seach_large_title);
			historyTab = getString(R.string.saved_history_large_title);
		}
		
		mViewPager = (ViewPager) mRootView.findViewById(R.id.vpPager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				selectTab(i);
			}
		});
		// The pager does not save its own state; the page is restored from mPosition instead.
		mViewPager.setSaveEnabled(false);
		
		TextView tvSearchTab = (TextView) mRootView.findViewById(R.id.tvSearchTab);
		TextView tvHistoryTab = (TextView) mRootView.findViewById(R.id.tvHistoryTab);
		tvSearchTab.setText(seachTab);
		tvHistoryTab.setText(historyTab);
		
		RelativeLayout rlSearchTab = (RelativeLayout) mRootView.findViewById(R.id.rlSearchTab);
		rlSearchTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		
		RelativeLayout rlHistoryTab = (RelativeLayout) mRootView.findViewById(R.id.rlHistoryTab);
		rlHistoryTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		
		mViewPager.setCurrentItem(mPosition);
		return mRootView;
	}
	
	/**
	 * Position 0 is the saved-search page and 1 the history page; other values do nothing. Views
	 * are looked up from mRootView on each call, so this must run after onCreateView. Swipes reach
	 * here through the page listener, so a swipe also sends the click analytics event.
	 */
	private void selectTab(int position) {
		View vSearchLine = mRootView.findViewById(R.id.vSearchLine); 
		View vHistoryLine = mRootView.findViewById(R.id.vHistoryLine);
		switch (position) {
		case 0:
			mViewPager.setCurrentItem(0);
			AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_button_click_action, R.string.analytics_stored_history_view_label_saved_click);
			vSearchLine.setBackgroundResource(R.color.saved_tab_selected);
			vHistoryLine.setBackgroundResource(0);
			break;
		case 1:
			mViewPager.setCurrentItem(1);
			AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_button_click_action, R.string.analytics_stored_history_view_label_history_click);
			vSearchLine.setBackgroundResource(0);
			vHistoryLine.setBackgroundResource(R.color.saved_tab_selected);
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stores the page so the retained fragment can reopen it in the next onCreateView.
		mPosition = mViewPager.getCurrentItem();
	}
	
	/**
	 * Creates a new page fragment whenever the pager asks for one; being static, it holds no
	 * reference to the outer fragment.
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
				fragment = new SavedSeachLargeFragment();
				break;
			case 1:
				fragment = new HistorySearchLargeFragment();
				break;
			// With getCount at 2 the pager asks only for 0 and 1, so this case falls back to the
			// saved-search page.
			default:
				fragment = new SavedSeachLargeFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view each time the fragment starts, not only when it is first created.
		AutoApplication.getInstance().sendView(R.string.analytics_stored_history_view);
	}
}
