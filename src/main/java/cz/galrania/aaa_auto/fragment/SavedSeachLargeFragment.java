/*
 * Lists saved searches from the database, newest first, with banner rows mixed in, and lets the
 * user open a search's results or delete searches through a selection action mode. loadData
 * reloads SavedSearch rows into mSavedSearch, the same list the adapter holds. It then calls
 * setBanners, which strips old banners and inserts new ones picked by a weighted random draw.
 * Tapping a search starts the car list activity with its parameters and the stored sort, and
 * tapping a banner asks MainLargeActivity to show its action. A long press starts the action mode,
 * and ending that mode by any route deletes the selected searches and rebuilds the banners.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.adapter.SavedSearchLargeAdapter;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.BannerLocationDb;
import cz.galrania.aaa_auto.entity.CarSort;
import cz.galrania.aaa_auto.entity.CarSortDb;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SavedSearch;
import cz.galrania.aaa_auto.entity.SelectParams;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.ContentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SavedSeachLargeFragment extends TaskFragment {

	private final String CONTENT_TYPE = "content_type";
	/**
	 * Banner slot read from BannerLocationDb; only rows whose position column equals this value
	 * appear on this list.
	 */
	private final int POSITION = 3;
	private final String SEARCH_PARAMS = "search_params";
	private final String SEARCH_SORT = "search_sort";
	/**
	 * Request code of the results activity, as in SearchLargeFragment; its result goes to
	 * MainLargeActivity.
	 */
	private final int SEARCH_CODE = 100;

	/**
	 * Holds SavedSearch and BannerLocation objects together; the adapter is built over this same
	 * list, so every change here must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Object> mSavedSearch = new ArrayList<Object>();
	private SavedSearchLargeAdapter mAdapter;
	private View mRootView;
	/**
	 * Banners drawn for the current list; getBanner hands them out in turn.
	 */
	private ArrayList<BannerLocation> mBannerLocations = new ArrayList<BannerLocation>();
	/**
	 * Next index into mBannerLocations used by getBanner; it is kept between rebuilds, so the
	 * rotation continues instead of restarting at the first banner.
	 */
	private int mPosition = 0;
	/**
	 * Static, so one running action mode is shared by all instances and closeActionMode can end it
	 * without a fragment reference; null means no mode is active.
	 */
	private static ActionMode mActionMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the fragment object across configuration changes, so mSavedSearch and mPosition
		// survive while the view is rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_saved_search, container,
				false);
		setHasOptionsMenu(true);
		// setView must run before loadData, since loadData and removeBanners call
		// notifyDataSetChanged on the adapter that setView creates.
		setView();
		loadData();
		return mRootView;
	}

	private void loadData() {

		List<SavedSearch> list = new Select().from(SavedSearch.class)
				.orderBy("SaveTime DESC").execute();
		// Replaces the contents in place instead of assigning a new list, because the adapter
		// holds this same list object.
		mSavedSearch.clear();
		mSavedSearch.addAll(list);

		setBanners();

		mAdapter.notifyDataSetChanged();

		LinearLayout llNoItems = (LinearLayout) mRootView
				.findViewById(R.id.llNoItems);
		ListView lvSearch = (ListView) mRootView.findViewById(R.id.lvSearch);
		// Banners are added only when there are at least three searches, so an empty list here
		// means there are no saved searches.
		if (mSavedSearch.isEmpty()) {
			lvSearch.setVisibility(View.GONE);
			llNoItems.setVisibility(View.VISIBLE);
		} else {
			lvSearch.setVisibility(View.VISIBLE);
			llNoItems.setVisibility(View.GONE);
		}

	}

	private void setBanners() {

		// Existing banners are removed first so the banner count below is computed from saved
		// searches only.
		removeBanners();
		mBannerLocations.clear();

		List<BannerLocationDb> actions = new Select()
				.from(BannerLocationDb.class).where("position == " + POSITION)
				.execute();

		Iterator<BannerLocationDb> iter = actions.iterator();

		ArrayList<BannerLocationDb> actionsTmp = new ArrayList<BannerLocationDb>();

		// increase priority
		while (iter.hasNext()) {
			BannerLocationDb banner = iter.next();

			// Weights the draw: a banner with priority 3 goes into the pool three times, so it is
			// three times as likely as a priority 1 banner; a priority of zero or less leaves it
			// out.
			for (int i = 0; i < banner.getPriority(); i++) {
				actionsTmp.add(banner);
			}
		}

		Random generator = new Random();

		if (!actionsTmp.isEmpty()) {

			// One banner per three searches, by integer division: 7 searches draw 2 banners, and
			// fewer than 3 draw none. The same banner row can be drawn more than once.
			for (int i = 0; i < mSavedSearch.size() / 3; i++) {
				int randomIndex = generator.nextInt(actionsTmp.size());
				BannerLocationDb bannerDb = actionsTmp.get(randomIndex);
				BannerLocation banner = new BannerLocation(bannerDb);
				banner.setAction(new Action(bannerDb.getAction()));
				mBannerLocations.add(banner);
			}
		}

		// set banners
		if (!mBannerLocations.isEmpty()) {
			int position = 0;
			// The bound is re-read each pass, so inserted banners lengthen the walk and count as
			// items. The first banner goes at index 2, then one goes after each run of six items.
			// With 7 searches, the banner at index 2 makes 8 items, position reaches 6 at i = 7,
			// and the second banner lands at index 8. getBanner cycles, so slots can outnumber
			// drawn banners.
			for (int i = 0; i < mSavedSearch.size(); i++) {
				position++;
				if (i == 1) {
					mSavedSearch.add(2, getBanner());
					position = 0;
				}
				if (position == 6) {
					mSavedSearch.add(i + 1, getBanner());
					position = 0;
				}
			}
		}
	}

	private void removeBanners() {
		// Walks from the end so that removing an element does not shift the indices still to be
		// visited. Only objects whose class is exactly BannerLocation are removed.
		for (int i = mSavedSearch.size() - 1; i >= 0; i--) {
			if (mSavedSearch.get(i).getClass().equals(BannerLocation.class)) {
				mSavedSearch.remove(i);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	private BannerLocation getBanner() {

		BannerLocation banner;
		// Hands out banners round-robin: with three banners and mPosition at 3, it wraps to index
		// 0 and leaves mPosition at 1. It needs at least one banner, which setBanners checks
		// before calling it.
		if (mBannerLocations.size() > mPosition) {
			banner = mBannerLocations.get(mPosition);
			mPosition++;
		} else {
			mPosition = 0;
			banner = mBannerLocations.get(mPosition);
			mPosition++;
		}
		return banner;
	}

	private void setView() {
		mAdapter = new SavedSearchLargeAdapter(getActivity(), mSavedSearch);
		ListView lvSearch = (ListView) mRootView.findViewById(R.id.lvSearch);
		lvSearch.setAdapter(mAdapter);

		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				// While an action mode is active, a tap selects or deselects the row instead of
				// opening it.
				if (mActionMode == null) {
					if (mSavedSearch.get(position).getClass()
							.equals(SavedSearch.class)) {

						// analytics
						AutoApplication.getInstance().sendEvent(
								R.string.analytics_stored_history_view_category,
								R.string.analytics_list_item_click_action,
								R.string.analytics_stored_history_view_label_stored_item_click);

						Intent intent = new Intent(getActivity(),
								CarListDetailLargeActivity.class);
						// set type
						intent.putExtra(CONTENT_TYPE,
								ContentType.SEARCH_RESULT);

						// Passes the saved search's filters, converted to SelectParams, together
						// with the full sort list from getSort.
						intent.putExtra(SEARCH_PARAMS, new SelectParams(
								(SavedSearch) mSavedSearch.get(position)));

						intent.putExtra(SEARCH_SORT, getSort());

						getActivity().startActivityForResult(intent, SEARCH_CODE);

					} else {
						// analytics
						AutoApplication
								.getInstance()
								.sendEvent(
										R.string.analytics_stored_history_view_category,
										R.string.analytics_banner_click_action,
										R.string.analytics_stored_history_view_label_stored_banner_click);

						// Any row that is not a SavedSearch is treated as a banner here; the
						// banner's action id picks what the activity shows.
						MainLargeActivity activity = (MainLargeActivity) getActivity();
						activity.showActionFragment(((BannerLocation) mSavedSearch
								.get(position)).getAction().getId());
					}
				} else {
					onListItemSelect(position);
				}

			}
		});

		lvSearch.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemSelect(position);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}

		});

	}

	private void onListItemSelect(int position) {

		// Banner rows are never selected, so a long press on a banner, or a tap on one in action
		// mode, does nothing.
		if (!mSavedSearch.get(position).getClass().equals(BannerLocation.class)) {

			if (mActionMode != null) {
				mAdapter.toggleSelection(position);
			}
			// Only one of the two toggles runs per call: if a mode already existed the first
			// branch toggled, and otherwise a new mode is started here and then toggled.
			if (mActionMode == null) {

				mActionMode = ((MainLargeActivity) getActivity())
						.startSupportActionMode(new ActionModeCallback());
				mAdapter.toggleSelection(position);
			}

			// startSupportActionMode can return null, so the title is set only when a mode exists;
			// the downloaded language string is preferred, with the bundled resource as fallback.
			if (mActionMode != null) {

				Lang lang = LangSingleton.getInstance().getLang();

				if (lang != null) {
					mActionMode.setTitle(lang.getSavedAbDelete());
				} else {
					mActionMode
							.setTitle(getString(R.string.saved_ab_delete));
				}
			}
		}
	}

	/**
	 * Return current sorting
	 */
	private ArrayList<CarSort> getSort() {
		// Converts every CarSortDb row, in query order, into a CarSort.
		List<CarSortDb> sortdb = new Select().from(CarSortDb.class).execute();
		Iterator<CarSortDb> iter = sortdb.iterator();
		ArrayList<CarSort> sortList = new ArrayList<CarSort>();
		while (iter.hasNext()) {
			CarSort sort = new CarSort(iter.next());
			sortList.add(sort);
		}
		return sortList;
	}

	/**
	 * Create actionbar options menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Empties whatever the menu holds when this callback runs, so this screen adds no option
		// items.
		if (menu != null)
			menu.clear();

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Action mode implementation
	 */
	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Returning true lets the mode start; no menu is inflated here.
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the framework that nothing in the mode's menu changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_add:
				mode.finish();
				return true;
			case R.id.action_remove:
				// closing the action mode removes the selected searches
				mode.finish();
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs for every way the mode ends, including the add item, the remove item and
			// closeActionMode, so each of them deletes whatever is selected.
			removeSearches();
			mAdapter.removeSelection();
			// Clearing the static field lets the next long press start a new mode.
			mActionMode = null;
		}

	}

	/**
	 * remove selected saved searches
	 */
	public void removeSearches() {

		// analytics
		AutoApplication.getInstance().sendEvent(
				R.string.analytics_stored_history_view_category,
				R.string.analytics_button_click_action,
				R.string.analytics_stored_history_view_label_delete_click);

		// deleted stays true only when nothing is selected, so the toast below appears only when
		// there was a selection.
		boolean deleted = true;
		if (mAdapter.getSelectedIds().size() > 0)
			deleted = false;

		// Goes from the last key down; when the keys are positions in ascending order, removing
		// higher positions first keeps the lower ones pointing at the right rows. Only entries
		// flagged true are deleted, from the database and from the list.
		for (int i = mAdapter.getSelectedIds().size() - 1; i >= 0; i--) {
			int position = mAdapter.getSelectedIds().keyAt(i);
			if (mAdapter.getSelectedIds().get(position)) {
				((Model) mSavedSearch.get(position)).delete();
				mSavedSearch.remove(position);
			}
		}

		mAdapter.notifyDataSetChanged();

		// Banners are rebuilt because removing rows shifts their spacing, and the smaller search
		// count may call for fewer banners.
		setBanners();
		mAdapter.notifyDataSetChanged();

		if (!deleted) {
			Lang lang = LangSingleton.getInstance().getLang();

			if (lang != null) {
				Toast.makeText(getActivity(), lang.getSavedDelete(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.saved_delete),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void closeActionMode() {
		// Does nothing when no mode is active.
		if (mActionMode != null)
			mActionMode.finish();
	}


}
