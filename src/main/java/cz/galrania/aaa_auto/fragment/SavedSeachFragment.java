/*
 * Lists the user's stored searches, newest first, with banners mixed in, and lets the user open or
 * delete them. onCreateView must call setView before loadData, because loadData and setBanners
 * notify the adapter that setView creates. mSavedSearch holds both SavedSearch rows and
 * BannerLocation items and backs the adapter, so each change to it is followed by
 * notifyDataSetChanged. A tap opens search results or a banner's action. A long tap starts an
 * action mode for selection, and closing that mode deletes the selected searches from the database
 * and lays the banners out again.
 */
package cz.galrania.aaa_auto.fragment;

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
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.adapter.SavedSearchAdapter;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SavedSeachFragment extends TaskFragment {
	
	/**
	 * Keys of the argument map passed to MainActivity.showFragment, together with the two search
	 * keys below.
	 */
	private final String ACTION_ITEM = "action";
	/**
	 * Banner rows are loaded only where their position column equals this value.
	 */
	private final int POSITION = 3;
	private final String SEARCH_PARAMS = "search_params";
	private final String SEARCH_SORT = "search_sort";
	
	/**
	 * Adapter data: SavedSearch rows and BannerLocation items, told apart by exact class.
	 */
	private ArrayList<Object> mSavedSearch = new ArrayList<Object>();
	private ArrayList<BannerLocation> mBannerLocations = new ArrayList<BannerLocation>();
	
	private View mRootView;
	/**
	 * Static, so closeActionMode can reach the mode without an instance; null means no selection
	 * is in progress.
	 */
	private static ActionMode mActionMode;
	private SavedSearchAdapter mAdapter;
	/**
	 * Cursor into mBannerLocations used by getBanner; a reload does not reset it, so the banner
	 * rotation continues where it stopped.
	 */
	private int mPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_saved_search, container, false);
		setHasOptionsMenu(true);
		setView();
		loadData();
		return mRootView;
	}

	private void loadData() {
		// Each view creation reloads from the database, replacing whatever the retained list held.
		List<SavedSearch> list = new Select().from(SavedSearch.class).orderBy("SaveTime DESC").execute();
		mSavedSearch.clear();
		mSavedSearch.addAll(list);
		setBanners();
		mAdapter.notifyDataSetChanged();
		
		LinearLayout llNoItems = (LinearLayout) mRootView.findViewById(R.id.llNoItems); 
		ListView lvSearch = (ListView) mRootView.findViewById(R.id.lvSearch);
		
		// Banners are added only when there are at least three searches, so an empty list means
		// there are no saved searches.
		if (mSavedSearch.isEmpty()) {
			lvSearch.setVisibility(View.GONE);
			llNoItems.setVisibility(View.VISIBLE);
		} else {
			lvSearch.setVisibility(View.VISIBLE);
			llNoItems.setVisibility(View.GONE);	
		}
	}
	
	private void setBanners() {
		removeBanners();
		mBannerLocations.clear();
		// Weighted pool: each banner row is added as many times as its priority, so a priority 3
		// row is three times as likely to be drawn as a priority 1 row. A zero or negative
		// priority leaves the row out.
		List<BannerLocationDb> banners = new Select().from(BannerLocationDb.class).where("position == "+POSITION).execute();
		Iterator<BannerLocationDb> iterator = banners.iterator();
		ArrayList<BannerLocationDb> bannersList = new ArrayList<BannerLocationDb>();
		
		while (iterator.hasNext()) {
			BannerLocationDb bannerLocation = iterator.next();
			for (int i=0; i < bannerLocation.getPriority(); i++) {
				bannersList.add(bannerLocation);
			}
		}
		
		Random random = new Random();
		if (!bannersList.isEmpty()) {
			// Draws one banner per three searches; for example, 7 searches give 2 draws. The size
			// is read after removeBanners, so it counts searches only.
			for (int i = 0; i < (mSavedSearch.size()/3); i++) {
				int randomPosition = random.nextInt(bannersList.size());
				BannerLocationDb box = bannersList.get(randomPosition);
				BannerLocation bl = new BannerLocation(box);
				bl.setAction(new Action(box.getAction()));
				mBannerLocations.add(bl);
			}
		}
		
		// Walks the list while it grows: the first banner goes at index 2, and after each banner
		// five searches pass before the next is inserted. With 12 searches, banners land at 2, 8
		// and 14, the last one appended at the end. getBanner repeats drawn banners when there are
		// more slots than draws.
		if (!mBannerLocations.isEmpty()) {
			int position = 0;
			for (int i = 0; i < mSavedSearch.size() ; i++) {
				position++;
				if (i == 1) {
					mSavedSearch.add(2, getBanner());
					position = 0;
				}
				if (position == 6) {
					mSavedSearch.add(i+1, getBanner());
					position = 0;
				}
			}
		}
	}
	
	private void removeBanners() {
		// Walks backwards so removing an item does not shift the items still to be checked.
		for (int i = mSavedSearch.size()-1; i >= 0; i--) {
			if(mSavedSearch.get(i).getClass().equals(BannerLocation.class)) {
				mSavedSearch.remove(i);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the drawn banners in turn, wrapping to the first after the last; callers must ensure
	 * mBannerLocations is not empty.
	 */
	private BannerLocation getBanner() {
		BannerLocation bannerLocation;
		if (mBannerLocations.size() > mPosition) {
			bannerLocation = mBannerLocations.get(mPosition++);
		} else {
			mPosition = 0;
			bannerLocation = mBannerLocations.get(mPosition++);
		}
		return bannerLocation;
	}
	
	private void setView() {
		mAdapter = new SavedSearchAdapter(getActivity(), mSavedSearch);
		ListView lvSearch = (ListView) mRootView.findViewById(R.id.lvSearch);
		lvSearch.setAdapter(mAdapter);
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside selection a tap opens the item; during selection it toggles the item
				// instead.
				if (mActionMode == null) {
					if (mSavedSearch.get(position).getClass().equals(SavedSearch.class)) { 
						AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_list_item_click_action, R.string.analytics_stored_history_view_label_stored_item_click);
						MainActivity activity = (MainActivity) getActivity();
						HashMap<String, Serializable> map = new HashMap<String, Serializable>();
						// The result screen receives the stored search's parameters and every
						// stored sort option.
						map.put(SEARCH_PARAMS, new SelectParams((SavedSearch) mSavedSearch.get(position)));
						map.put(SEARCH_SORT, getSort());
						activity.showFragment(new SearchResultFragment(), true, map);
					} else {
						AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_banner_click_action, R.string.analytics_stored_history_view_label_stored_banner_click);
						MainActivity activity = (MainActivity) getActivity();
						HashMap<String, Serializable> map = new HashMap<String, Serializable>();
						map.put(ACTION_ITEM, ((BannerLocation) mSavedSearch.get(position)).getAction());
						activity.showFragment(new ActionDetailFragment(), true, map);
					}
				} else {
					onListItemSelect(position);
				}
			}
		});
		
		 lvSearch.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns true so the long tap is not also handled as a click.
				onListItemSelect(position);
				return true;
			}
		});
	}
	
	/**
	 * Banners cannot be selected. The first selection starts the action mode and marks the item,
	 * and later calls only toggle. The title comes from the loaded Lang when present, else from a
	 * string resource.
	 */
	private void onListItemSelect(int position) {
		if (!mSavedSearch.get(position).getClass().equals(BannerLocation.class)) {
			if (mActionMode != null) {
				mAdapter.toggleSelection(position);
			}
			
			if (mActionMode == null) {
				mActionMode = ((MainActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
				mAdapter.toggleSelection(position);
			}
			
			if (mActionMode != null) {
				Lang lang = LangSingleton.getInstance().getLang();
				if (lang != null) {
					mActionMode.setTitle(lang.getSavedAbDelete());
				} else {
					mActionMode.setTitle(getString(R.string.saved_ab_delete));
				}
			}
		}
	}
	
	private class ActionModeCallback implements ActionMode.Callback {

	     @Override
	     public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	         return true;
	     }

	     // Called when the user exits the action mode
	     @Override
	     public void onDestroyActionMode(ActionMode mode) {
	    	 // Every exit from the mode, including the two menu actions below, deletes the current
	    	 // selection; the selection is cleared only after removeSearches has read it.
	    	 removeSearches();
	    	 mAdapter.removeSelection();
	         mActionMode = null;
	     }

	     @Override
	     public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	    	 switch (item.getItemId()) {
	    	 	case R.id.action_add:
	    	 		// Both items only end the mode; the deletion itself runs in
	    	 		// onDestroyActionMode.
	    	 		mode.finish();
	    	 		return true;
	            case R.id.action_remove:
	            	mode.finish();
	                return true;
	            default:
	                return false;
	        }
	     }

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	}
	
	/**
	 * Converts every stored sort row to a CarSort to pass to the result screen.
	 */
	private ArrayList<CarSort> getSort() {
		List<CarSortDb> sortdb = new Select().from(CarSortDb.class).execute();
		Iterator<CarSortDb> iterator = sortdb.iterator();
		ArrayList<CarSort> sortList = new ArrayList<CarSort>();
		while (iterator.hasNext()) {
			CarSort sort = new CarSort(iterator.next());
			sortList.add(sort);
		}
		return sortList;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null) {
			// Clears the items already in the menu so none show on this screen.
			menu.clear();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	public void removeSearches() {
		AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_button_click_action, R.string.analytics_stored_history_view_label_delete_click);
		// Stays true until a selection is found; the toast below is shown only when something was
		// selected.
		boolean selected = true;
		if (mAdapter.getSelectedIds().size() > 0) {
			selected = false;
		}
		
		// Walks the selected positions from last to first so that removing a later item does not
		// shift earlier ones. Only SavedSearch items can be selected, so the cast to Model holds.
		for (int i = mAdapter.getSelectedIds().size()-1; i >= 0; i--) {
			int key = mAdapter.getSelectedIds().keyAt(i);
			if (mAdapter.getSelectedIds().get(key)) {
				((Model) mSavedSearch.get(key)).delete();
				mSavedSearch.remove(key);
			}
		}
		
		// Banners are removed and reinserted because the deletions moved the searches they were
		// spaced between.
		setBanners();
		mAdapter.notifyDataSetChanged();
		
		if (!selected) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				Toast.makeText(getActivity(), lang.getSavedDelete(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.saved_delete), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Lets other code end an active selection, which also deletes the selected searches.
	 */
	public static void closeActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}	
	}
}
