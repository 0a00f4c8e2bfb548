package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.adapter.HistorySearchAdapter;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.BannerLocationDb;
import cz.galrania.aaa_auto.entity.CarSort;
import cz.galrania.aaa_auto.entity.CarSortDb;
import cz.galrania.aaa_auto.entity.HistorySearch;
import cz.galrania.aaa_auto.entity.SelectParams;
import cz.galrania.aaa_auto.task.TaskFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Screen listing stored searches, newest first, with banners mixed in. The list holds both
 * HistorySearch and BannerLocation objects, and a click is routed by the item's class.
 */
public class HistorySearchFragment extends TaskFragment {

    private final String ACTION_ITEM = "action";

    /**
     * Only banners whose position column equals this value are loaded for this screen.
     */
    private final int POSITION = 3;

    private final String HISTORY = "history";

    private final String SEARCH_PARAMS = "search_params";

    private final String SEARCH_SORT = "search_sort";

    private View mRootView;

    private HistorySearchAdapter mAdapter;

    /**
     * The adapter gets this same instance, so the list must be changed in place and never
     * reassigned.
     */
    private ArrayList<Object> mHistorySearch = new ArrayList<>();

    private ArrayList<BannerLocation> mBannerLocations = new ArrayList<>();

    /**
     * Index into mBannerLocations of the next banner getBanner returns; it is kept across calls.
     */
    private int mPosition = 0;

    /**
     * Called an instance of the fragment is created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields outlive the view. onCreateView
        // runs again on the same object, which is why loadData clears the list before refilling
        // it.
        setRetainInstance(true);
    }

    /**
     * Inflates the view of the fragment.
     *
     * @return view that should be showed in fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_history, container,
                false);

        // Allows fragment contributes menu items to the main activity's Options Menu.
        setHasOptionsMenu(true);

        // Must run before loadData, which calls notifyDataSetChanged on the adapter created here.
        setView();
        loadData();

        return mRootView;
    }

    /**
     * Loads stored searches, inserts banners among them and shows either the list or the
     * empty view.
     */
    private void loadData() {
        // Select stored searches ordered by time, put objects into list and notify adapter.
        List<HistorySearch> list = new Select().from(HistorySearch.class).orderBy("SaveTime DESC").execute();
        // Clear first: the retained instance may still hold the previous load, and adding again
        // would duplicate rows.
        mHistorySearch.clear();
        mHistorySearch.addAll(list);
        // Banners go in before the notify so the adapter sees the final mixed list.
        setBanners();
        mAdapter.notifyDataSetChanged();

        LinearLayout llNoItems = (LinearLayout) mRootView.findViewById(R.id.llNoItems);
        ListView lvSearch = (ListView) mRootView.findViewById(R.id.lvHistory);

        // Banners are only inserted while iterating over searches, so the list is empty only when
        // no search is stored.
        if (mHistorySearch.isEmpty()) {
            lvSearch.setVisibility(View.GONE);
            llNoItems.setVisibility(View.VISIBLE);
        } else {
            lvSearch.setVisibility(View.VISIBLE);
            llNoItems.setVisibility(View.GONE);
        }
    }

    /**
     * Select banners from db, create tool for banner paging and determines the position on which
     * banner should be shown.
     */
    private void setBanners() {

        mBannerLocations.clear();

        List<BannerLocationDb> banners = new Select()
                .from(BannerLocationDb.class)
                .where("position" + " == " + POSITION)
                .execute();

        Iterator<BannerLocationDb> it = banners.iterator();

        ArrayList<BannerLocationDb> bannersList = new ArrayList<>();

        //creates the list from which are banners selected by random generator
        while (it.hasNext()) {
            BannerLocationDb bannerLocation = it.next();

            // Weighting by priority: a banner with priority 3 is added three times and is picked
            // three times as often as one with priority 1. A priority of 0 or less means it is
            // never picked.
            for (int i = 0; i < bannerLocation.getPriority(); i++) {
                bannersList.add(bannerLocation);
            }
        }

        Random random = new Random();
        //creates array of random banners which may be shown
        if (!bannersList.isEmpty()) {
            // One banner per three stored searches, rounded down: 7 searches pick 2 banners, and
            // fewer than 3 pick none.
            for (int i = 0; i < mHistorySearch.size() / 3; i++) {
                // nextInt requires a positive bound, which the isEmpty check above guarantees.
                int randomPosition = random.nextInt(bannersList.size());

                BannerLocationDb bannerDb = bannersList.get(randomPosition);

                BannerLocation banner = new BannerLocation(bannerDb);
                Action action = new Action(bannerDb.getAction());
                banner.setAction(action);

                mBannerLocations.add(banner);
            }
        }

        // The loop bound is re-read on each pass, so inserted banners are counted too. The first
        // banner goes after the second search, at index 2, and then one after every five items, at
        // 2, 8, 14 and so on. With 9 searches: s0 s1 B s2..s6 B s7 s8. Adding at i + 1 when i is
        // the last index appends, so a banner can end the list.
        if (!mBannerLocations.isEmpty()) {
            int counter = 0;
            for (int i = 0; i < mHistorySearch.size(); i++) {
                counter++;

                if (i == 1) {
                    mHistorySearch.add(2, getBanner());
                    counter = 0;
                }

                if (counter == 6) {
                    mHistorySearch.add(i + 1, getBanner());
                    counter = 0;
                }
            }
        }
    }

    /**
     * Returns banners from mBannerLocations in turn and resets mPosition to 0 once it is no longer
     * below the list size. The list must not be empty, or get(0) throws.
     */
    private BannerLocation getBanner() {
        BannerLocation location;

        if (mBannerLocations.size() > mPosition) {
            location = mBannerLocations.get(mPosition++);
        } else {
            mPosition = 0;
            location = mBannerLocations.get(mPosition++);
        }

        return location;
    }

    /**
     * Sets adapter to listview and defines listener on the listview.
     */
    private void setView() {
        // The adapter shares mHistorySearch, so loadData only has to refill it and notify.
        mAdapter = new HistorySearchAdapter(getActivity(), mHistorySearch);
        ListView lvSearch = (ListView) mRootView.findViewById(R.id.lvHistory);
        lvSearch.setAdapter(mAdapter);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Closes action mode which is used in {@link MainActivity}.
                SavedSeachFragment.closeActionMode();

                // Exact class match. Every other item is treated as a banner and cast to
                // BannerLocation.
                if (mHistorySearch.get(position).getClass().equals(HistorySearch.class)) {

                    AutoApplication.getInstance().sendEvent(

                            R.string.analytics_stored_history_view_category,
                            R.string.analytics_list_item_click_action,
                            R.string.analytics_stored_history_view_label_history_item_click);

                    // Assumes the host is MainActivity. The map keys are what SearchResultFragment
                    // receives, and HISTORY marks the search as reopened from history.
                    MainActivity activity = (MainActivity) getActivity();
                    // Content of new fragment.
                    HashMap<String, Serializable> map = new HashMap<>();
                    // Search params.
                    map.put(SEARCH_PARAMS, new SelectParams((HistorySearch) mHistorySearch.get(position)));
                    // Last search sort.
                    map.put(SEARCH_SORT, getSort());
                    // Marks the search as opened from history.
                    map.put(HISTORY, true);
                    // Shows the search results.
                    activity.showFragment(new SearchResultFragment(), true, map);
                } else {

                    AutoApplication.getInstance().sendEvent(

                            R.string.analytics_stored_history_view_category,
                            R.string.analytics_banner_click_action,
                            R.string.analytics_stored_history_view_label_history_banner_click);

                    MainActivity activity = (MainActivity) getActivity();
                    // Content of new fragment.
                    HashMap<String, Serializable> map = new HashMap<>();
                    // The Action attached in setBanners is passed on under ACTION_ITEM.
                    map.put(ACTION_ITEM, ((BannerLocation) mHistorySearch.get(position)).getAction());
                    activity.showFragment(new ActionDetailFragment(), true, map);
                }
            }
        });
    }

    /**
     * Selects {@link CarSort}.
     *
     * @return Last search sort.
     */
    private ArrayList<CarSort> getSort() {
        // Reads every CarSortDb row with no filter or order, and an empty table gives an empty
        // list, not null.
        List<CarSortDb> sortdb = new Select().from(CarSortDb.class).execute();
        Iterator<CarSortDb> it = sortdb.iterator();
        ArrayList<CarSort> sortList = new ArrayList<>();

        while (it.hasNext()) {
            CarSort sort;
            CarSortDb sortDb = it.next();
            sort = new CarSort(sortDb);
            sortList.add(sort);
        }

        return sortList;
    }

    /**
     * Creates options menu of this fragment.
     *
     * @param menu THe menu to be inflated.
     * @param inflater Inflater of menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear the existing menu from the activity.
        if (menu != null) {
            // Clears items already put in by the activity or other fragments before the superclass
            // gets the menu.
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * If user clicked on menu item shows matching listener.
     *
     * @param item Selected menu item.
     * @return Whether the event was handled by this fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //  Listener on options menu
        switch (item.getItemId()) {
        }

        // Return false to allow normal menu processing to proceed. True if consume it here.
        return super.onOptionsItemSelected(item);
    }
}
