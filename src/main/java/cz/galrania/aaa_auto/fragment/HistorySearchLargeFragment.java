package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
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
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.adapter.HistorySearchLargeAdapter;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.BannerLocationDb;
import cz.galrania.aaa_auto.entity.CarSort;
import cz.galrania.aaa_auto.entity.CarSortDb;
import cz.galrania.aaa_auto.entity.HistorySearch;
import cz.galrania.aaa_auto.entity.SelectParams;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.ContentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Large-layout variant of the history screen. It uses the same list of searches mixed with
 * banners, but a search opens in a separate activity.
 */
public class HistorySearchLargeFragment extends TaskFragment {

    private final String CONTENT_TYPE = "content_type";

    /**
     * Only banners whose position column equals this value are loaded for this screen.
     */
    private final int POSITION = 3;

    private final String SEARCH_PARAMS = "search_params";

    private final String SEARCH_SORT = "search_sort";

    private final String HISTORY = "history";

    /**
     * Request code of the results activity, as in SearchLargeFragment; its result goes to
     * MainLargeActivity.
     */
    private final int SEARCH_CODE = 100;

    private View mRootView;

    private HistorySearchLargeAdapter mAdapter;

    /**
     * The adapter gets this same instance, so the list must be changed in place and never
     * reassigned.
     */
    private ArrayList<Object> mHistorySearch = new ArrayList<>();

    private ArrayList<BannerLocation> mBannerLocations = new ArrayList<>();

    private int mPosition = 0;

    /**
     * Called an instance of the fragment is created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so loadData clears the list before
        // refilling it on each new view.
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

        // Must run before loadData, which notifies the adapter created here.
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
        // Clear first, or a retained instance would list its searches twice.
        mHistorySearch.clear();
        mHistorySearch.addAll(list);
        setBanners();
        mAdapter.notifyDataSetChanged();

        LinearLayout llNoItems = (LinearLayout) mRootView.findViewById(R.id.llNoItems);
        ListView lvSearch = (ListView) mRootView.findViewById(R.id.lvHistory);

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
        mPosition = 0;

        List<BannerLocationDb> banners = new Select()
                .from(BannerLocationDb.class)
                .where("position" +" == " + POSITION)
                .execute();

        Iterator<BannerLocationDb> it = banners.iterator();

        ArrayList<BannerLocationDb> bannersList = new ArrayList<>();

        //creates the list from which are banners selected by random generator
        while (it.hasNext()) {
            BannerLocationDb bannerLocation = it.next();

            // A banner is added once per priority point, so higher priority means more likely
            // picks, and priority 0 or less means never.
            for (int i = 0; i < bannerLocation.getPriority(); i++) {
                bannersList.add(bannerLocation);
            }
        }

        Random random = new Random();
        //creates array of random banners which may be shown
        if (!bannersList.isEmpty()) {
            // One banner per three stored searches, rounded down. For example, 10 searches pick 3
            // banners.
            for (int i = 0; i < mHistorySearch.size()/3; i++) {
                int randomPosition = random.nextInt(bannersList.size());

                BannerLocationDb bannerDb = bannersList.get(randomPosition);

                BannerLocation banner = new BannerLocation(bannerDb);
                Action action = new Action(bannerDb.getAction());
                banner.setAction(action);

                mBannerLocations.add(banner);
            }
        }

        // Inserts the first banner at index 2 and then one after every five items, with inserted
        // banners counted. An append at the end of the list is allowed.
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
     * The caller must ensure mBannerLocations is not empty. mPosition persists between calls and
     * resets to 0 at the end condition.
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
        mAdapter = new HistorySearchLargeAdapter(getActivity(), mHistorySearch);
        ListView lvSearch = (ListView) mRootView.findViewById(R.id.lvHistory);
        lvSearch.setAdapter(mAdapter);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Closes the saved searches' action mode, which may be open on the other page.
                SavedSeachLargeFragment.closeActionMode();

                // Exact class match. Anything else is cast to BannerLocation.
                if (mHistorySearch.get(position).getClass().equals(HistorySearch.class)) {

                    AutoApplication.getInstance().sendEvent(

                            R.string.analytics_stored_history_view_category,
                            R.string.analytics_list_item_click_action,
                            R.string.analytics_stored_history_view_label_history_item_click);

                    Intent intent = new Intent(getActivity(), CarListDetailLargeActivity.class);
                    // Tells CarListDetailLargeActivity to show search results. The parameters and
                    // sort go along as extras, and the history flag keeps the search from being
                    // recorded again.
                    intent.putExtra(CONTENT_TYPE, ContentType.SEARCH_RESULT);
                    intent.putExtra(SEARCH_PARAMS, new SelectParams((HistorySearch) mHistorySearch.get(position)));
                    intent.putExtra(SEARCH_SORT, getSort());
                    intent.putExtra(HISTORY, true);
                    getActivity().startActivityForResult(intent, SEARCH_CODE);
                } else {

                    AutoApplication.getInstance().sendEvent(

                            R.string.analytics_stored_history_view_category,
                            R.string.analytics_banner_click_action,
                            R.string.analytics_stored_history_view_label_history_banner_click);

                    // Assumes the host is MainLargeActivity. Only the action id is passed, not the
                    // Action object.
                    MainLargeActivity activity = (MainLargeActivity) getActivity();
                    activity.showActionFragment(((BannerLocation) mHistorySearch.get(position)).getAction().getId());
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
        // Reads every CarSortDb row in table order, and an empty table gives an empty list.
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
            // Removes items already in the menu so this screen adds none of its own.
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
