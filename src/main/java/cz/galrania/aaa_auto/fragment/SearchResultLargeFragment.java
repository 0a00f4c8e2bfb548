/*
 * Shows a paged list of car search results on a large layout, mixed with weighted-random banners,
 * and lets the user mark cars into a locally stored car park. When the activity is created, the
 * fragment sends a search request for ten cars and a separate count request. Responses reach
 * onApiCallRespond and are appended to mSearchresult (cars and banners mixed) and mResults (cars
 * only), after which banners are re-inserted and car-park flags restored from the database.
 * Scrolling near the end asks for the next page by raising skip, while a sort change resets skip
 * and replaces the rows. Car-park changes from swipes or the action mode are written in a database
 * transaction, deleted IDs are kept in preferences, and a sync request sends the whole car park to
 * the server.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.adapter.ResultSwipeDismisLargeAdapter;
import cz.galrania.aaa_auto.adapter.SearchResultLargeAdapter;
import cz.galrania.aaa_auto.adapter.SortAdapter;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.CarUpdateRequest;
import cz.galrania.aaa_auto.client.request.ParametricCountRequest;
import cz.galrania.aaa_auto.client.request.ParametricSearchRequest;
import cz.galrania.aaa_auto.client.response.CarUpdateResponse;
import cz.galrania.aaa_auto.client.response.ParametricCountResponse;
import cz.galrania.aaa_auto.client.response.ParametricSearchResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.ApiSelectParams;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.BannerLocationDb;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.CarImage;
import cz.galrania.aaa_auto.entity.CarParkUpdate;
import cz.galrania.aaa_auto.entity.CarSort;
import cz.galrania.aaa_auto.entity.FeaturesCompare;
import cz.galrania.aaa_auto.entity.HistorySearch;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SavedSearch;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.SelectParams;
import cz.galrania.aaa_auto.entity.SelectSearchParams;
import cz.galrania.aaa_auto.entity.SelectSearchParamsCount;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.ViewState;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Class contains search result for large display
 */
public class SearchResultLargeFragment extends TaskFragment implements OnApiCallListener, OnDismissCallback {

    /**
     * POSITION has three roles: the banner slot value queried from the database, the list index
     * after which the first banner goes, and the initial selected sort row (row 0 is a header copy
     * of the first sort).
     */
    private final int POSITION = 1;
    /**
     * Page size for each search request; with two banners per page, a full page gives twelve list
     * rows, which is what the scroll listeners test for.
     */
    private final int LAZY_LOADING_TAKE = 10;
    /**
     * Lazy loading starts once no more than this many rows remain below the visible ones.
     */
    private final int LAZY_LOADING_OFFSET = 4;
    /**
     * Keys read from the fragment arguments (history flag, sort list, search params) or put into
     * the map handed to the detail pane.
     */
    private final String HISTORY = "history";
    private final String CAR_DETAIL = "car_detail";
    private final String CAR_POSITION = "car_position";
    private final String SEARCH_SORT = "search_sort";
    private final String SEARCH_PARAMS = "search_params";
    private final String CAR_PARK = "car_park";

    private View mRootView;
    private SearchResultLargeAdapter mAdapter;
    private ResultSwipeDismisLargeAdapter mSwipeAdapter;
    private View mFooterView;

    private ActionMode mActionMode;

    private boolean mLazyLoading = false;
    private ArrayList<CarSort> mSortItems = new ArrayList<>();
    private SortAdapter mSortAdapter;
    private int mSelectedSort = 0;
    private int mSelectedSortPosition = POSITION;

    private RequestManager mRequestManager = new RequestManager();

    /**
     * Backs the adapter and holds SearchResultParams for cars and BannerLocation for banners; list
     * view positions index straight into it.
     */
    private ArrayList<Serializable> mSearchresult = new ArrayList<>();
    /**
     * Holds car results only, without banners, so its size can be compared with the server total
     * in mCount.
     */
    private ArrayList<SearchResultParams> mResults = new ArrayList<>();

    /**
     * Stays null until the first page with results is shown; onActivityCreated uses it to decide
     * whether to search again.
     */
    private ViewState mViewState = null;

    private SelectParams mSelectParams;
    private SelectSearchParams mSelectSearchParams;
    private boolean mSortChange = false;
    /**
     * Total from the count request; -1 means not yet known, which blocks lazy loading in the
     * listener set by setBanners because no list size is below -1.
     */
    private int mCount = -1;
    /**
     * True from sending the first search until its response or failure, so a recreated view does
     * not send a second search.
     */
    private boolean mSearchPending = false;
    /**
     * Pool of drawn banners, filled by selectBanners when empty and handed out in order by
     * getBanner.
     */
    private ArrayList<BannerLocation> mBannerLocations = new ArrayList<>();
    private Preferences mPreferences;
    /**
     * Cursor into mBannerLocations; setBanners resets it to 0 so every rebuild places the same
     * banners in the same order.
     */
    private int mPosition = 0;
    private CarDetailFragment mCarDetailFragment;
    /**
     * Position last asked for through getCar; used to refresh the detail fragment after a page
     * loads.
     */
    private int mCarPosition;
    /**
     * Banners per full page, set to 2 or 0 by selectBanners; used in the page-full modulo test.
     */
    private int mBannerCount = 2;

    public SearchResultLargeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps results, pending requests and view state across
        // configuration changes, so onActivityCreated can restore the list instead of searching
        // again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_search_result_large, container, false);

        // Needed so onOptionsItemSelected receives the save action.
        setHasOptionsMenu(true);

        mPreferences = new Preferences(getActivity());

        // The detail fragment registers itself again through getCar, so a reference left from an
        // earlier view is dropped.
        mCarDetailFragment = null;

        setView();

        setSort();

        // On a retained instance the count has already arrived, so it is applied to the new view.
        if (mCount >= 0) {
            setActionBar(mCount);
        }

        return mRootView;
    }

    /**
     * Create request and executes results from server
     */
    private void getResults() {
        // The arguments must hold the search params under SEARCH_PARAMS; skip is left at its
        // initial value, so this request is the first page.
        mSelectParams = (SelectParams) getArguments().getSerializable(SEARCH_PARAMS);

        mSelectSearchParams = new SelectSearchParams();
        mSelectSearchParams.setSelectParams(new ApiSelectParams(mSelectParams));
        mSelectSearchParams.setTake(LAZY_LOADING_TAKE);
        mSelectSearchParams.setSort(mSelectedSort);

        ParametricSearchRequest request = new ParametricSearchRequest(mSelectSearchParams);
        // Set before sending, so a view recreated while the request is in flight does not search
        // again.
        mSearchPending = true;
        mRequestManager.executeRequest(request, this);

        // The count request runs alongside the search; its result fills mCount, which gates
        // further page loads.
        getCarCount();

        saveHistorySearch();
    }

    /**
     * Save item to history search saved in database (only for 10 last searchs)
     */
    private void saveHistorySearch() {
        // Searches reopened from history pass HISTORY as true, so they are not stored a second
        // time.
        if (!getArguments().getBoolean(HISTORY, false)) {
            HistorySearch historySearch = new HistorySearch(mSelectParams);
            historySearch.save();

            // Trims the table after each insert so at most ten history entries remain.
            checkDbSize();
        }
    }

    /**
     * Sets top view, make view objects clickable and longclickable
     */
    private void setView() {
        // Tapping refresh in the no-connection view retries the queued failed requests.
        LinearLayout ll = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        mAdapter = new SearchResultLargeAdapter(getActivity(), mSearchresult);

        mSwipeAdapter = new ResultSwipeDismisLargeAdapter(mAdapter, this, mRootView);
        final ListView lv = (ListView) mRootView.findViewById(R.id.lvSearchResult);
        mSwipeAdapter.setAbsListView(lv);

        // The footer is added before setAdapter so the list wraps the adapter with footer support,
        // as older Android versions require; it is removed right away and added back only while a
        // page is loading.
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.fragment_listing_footer, lv, false);
        lv.addFooterView(mFooterView);

        lv.setAdapter(mSwipeAdapter);

        lv.removeFooterView(mFooterView);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when within LAZY_LOADING_OFFSET rows of the end and the row
                // count is a whole number of full pages; a short last page breaks the modulo and
                // stops loading. setBanners replaces this listener once results arrive.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= LAZY_LOADING_OFFSET &&
                        mSearchresult.size() % (LAZY_LOADING_TAKE + mBannerCount) == 0 &&
                        !mSearchresult.isEmpty() &&
                        !mLazyLoading) {
                    lazyLoadData();
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or past the list size belong to the footer row and are ignored.
                if (i < mSearchresult.size()) {
                    // Outside action mode a tap opens a car detail or a banner's action; inside it
                    // the tap toggles car-park marking.
                    if (mActionMode == null) {
                        if (mSearchresult.get(i).getClass().equals(SearchResultParams.class)) {
                            AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R
                                    .string.analytics_list_item_click_action, R.string
                                    .analytics_search_results_view_label_list_item_click);

                            setCarDetail(i);
                            mAdapter.setSelectedPosition(i);
                        } else {
                            AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R
                                    .string.analytics_banner_click_action, R.string
                                    .analytics_search_results_view_label_banner_click);

                            CarListDetailLargeActivity activity = (CarListDetailLargeActivity) getActivity();
                            // Banner taps pass the banner's action ID and the current search
                            // params to the activity.
                            activity.showActionFragment(((BannerLocation) mSearchresult.get(i)).getAction().getId(), mSelectParams);
                        }
                    } else {
                        onListItemSelect(i);
                    }
                }
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press selects the row, or starts the action mode; returning true consumes
                // the event so no click follows.
                if (i < mSearchresult.size()) {
                    onListItemSelect(i);
                }

                return true;
            }
        });
    }

    /**
     * Get loaded sorting and make button to show list of sort
     */
    private void setSort() {
        mSortAdapter = new SortAdapter(getActivity(), mSortItems);
        ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);
        lvSort.setAdapter(mSortAdapter);
        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                sortItemClick(i);
            }
        });

        // Sort items must be loaded before the text below reads mSortItems at
        // mSelectedSortPosition.
        setSortItems();

        RelativeLayout rlSort = (RelativeLayout) mRootView.findViewById(R.id.rlSortButton);
        rlSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string
                        .analytics_picker_click_action, R.string.analytics_search_results_view_label_sort_click);

                showSort();
            }
        });

        RobotoTextView tvSortText = (RobotoTextView) mRootView.findViewById(R.id.tvSortText);
        // With the header copy at row 0, position 1 is the first real sort option on a fresh
        // fragment.
        tvSortText.setText(mSortItems.get(mSelectedSortPosition).getName());
    }

    /**
     * Retry every failed request in the requests queue
     */
    private void refresh() {
        // Each failed search or count is removed from the queue and sent again; a new failure puts
        // it back through onApiCallFail.
        while (!mFailedRequest.isEmpty()) {
            mRequestManager.executeRequest(mFailedRequest.poll(), this);
        }
    }

    /**
     * Toggle car park selection of the car item and start the action mode
     *
     * @param i position in the list
     */
    private void onListItemSelect(int i) {
        if (mSearchresult.get(i).getClass().equals(SearchResultParams.class)) {
            // Toggling applies only while an action mode is active; when none is, this call starts
            // one and only sets its title.
            if (mActionMode != null) {
                ((SearchResultParams) mSearchresult.get(i)).setCarPark(
                        !((SearchResultParams) mSearchresult.get(i)).isCarPark());
                mAdapter.toggleSelection(i);
            }

            if (mActionMode == null) {
                mActionMode = ((CarListDetailLargeActivity) getActivity())
                        .startSupportActionMode(new ActionModeCallback());
            }

            if (mActionMode != null) {
                // Localized text from LangSingleton is preferred, with the string resource as
                // fallback; toasts below follow the same pattern.
                Lang lang = LangSingleton.getInstance().getLang();
                if (lang != null) {
                    mActionMode.setTitle(lang.getSearchResultCab());
                } else {
                    mActionMode.setTitle(getString(R.string.search_result_cab));
                }
            }
        }
    }

    /**
     * Load additional loading when end of the list was reached (pagination)
     */
    private void lazyLoadData() {
        showLazyLoadingProgress(true);
        // Skip grows by one page, for example from 0 to 10 for the second page; onApiCallRespond
        // subtracts it again if the response is an error.
        mSelectSearchParams.setSkip(mSelectSearchParams.getSkip() + LAZY_LOADING_TAKE);

        ParametricSearchRequest request = new ParametricSearchRequest(mSelectSearchParams);
        mRequestManager.executeRequest(request, this);
    }

    /**
     * When user want to change sorting parameter this method make up request and execute it
     *
     * @param i position in the sort list
     */
    private void sortItemClick(int i) {
        // Row 0 is the header copy of the current sort, so tapping it only closes the list.
        if (i == 0) {
            hideSort();
        } else {
            mSortAdapter.setSelectedPosition(i);
            mSelectedSortPosition = i;
            CarSort item = mSortItems.get(i);
            mSelectedSort = item.getId();

            // Replaces the header copy at row 0 with the chosen sort so the header names the
            // current choice; row i is unchanged, so the text below still reads the chosen item.
            mSortItems.remove(0);
            mSortItems.add(0, item);
            mSortAdapter.notifyDataSetChanged();

            RobotoTextView tvSortText = (RobotoTextView) mRootView.findViewById(R.id.tvSortText);
            tvSortText.setText(mSortItems.get(i).getName());

            // Tells the response handler to drop the old rows before adding the re-sorted first
            // page.
            mSortChange = true;

            getSortResult();

            hideSort();
        }
    }

    /**
     * Get search result when sort parameter was changed
     */
    private void getSortResult() {
        mSelectSearchParams.setSort(mSelectedSort);
        // Re-sorting starts from the first page, and because skip is 0 the response also opens the
        // first car.
        mSelectSearchParams.setSkip(0);

        ParametricSearchRequest request = new ParametricSearchRequest(mSelectSearchParams);
        mRequestManager.executeRequest(request, this);
        setActionBarProgress(true);
    }

    /**
     * Hide sort layout and show result
     */
    private void hideSort() {
        LinearLayout llSearchResult = (LinearLayout) mRootView.findViewById(R.id.llResults);
        ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);

        llSearchResult.setVisibility(View.VISIBLE);
        lvSort.setVisibility(View.GONE);
    }

    /**
     * Show sort layout
     */
    private void showSort() {
        LinearLayout llSearchResult = (LinearLayout) mRootView.findViewById(R.id.llResults);
        ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);

        lvSort.setVisibility(View.VISIBLE);
        llSearchResult.setVisibility(View.GONE);
    }

    private void setSortItems() {
        Bundle arguments = getArguments();
        mSortItems.clear();
        // The sort list from the arguments is copied and its first entry inserted again at row 0
        // as a header, so n sorts give n+1 rows, for example [A, B] becomes [A, A, B].
        mSortItems.addAll((ArrayList) arguments.getSerializable(SEARCH_SORT));
        ((ArrayList) mSortItems).add(0, ((ArrayList) arguments.getSerializable(SEARCH_SORT)).get(0));
        mSortAdapter.setSelectedPosition(mSelectedSortPosition);
        mSortAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_save is handled here; it stores the current search params as a saved search,
        // and every item still goes on to the superclass.
        switch (item.getItemId()) {
            case R.id.action_save:
                saveSearch();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save search into data base
     */
    private void saveSearch() {
        AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string
                .analytics_topbar_button_click_action, R.string.analytics_search_results_view_label_store_click);

        SavedSearch savedSearch = new SavedSearch(mSelectParams);
        savedSearch.save();

        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            Toast.makeText(getActivity(), lang.getSearchResultSaveSuccess(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.search_result_save_success),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check size of database (DB should have last 10 searches)
     */
    private void checkDbSize() {
        // Sorted oldest first, so the surplus sits at the start: with 12 rows, indices 0 and 1 are
        // deleted.
        List<HistorySearch> historySearch = new Select().from(HistorySearch.class)
                .orderBy("SaveTime ASC")
                .execute();

        if (historySearch.size() > 10) {
            //delete oldest
            for (int i = 0; i < historySearch.size() - 10; i++) {
                historySearch.get(i).delete();
            }
        }
    }

    public void setShowcaseView() {
        new Preferences(getActivity());
    }

    /**
     * Handle response on the UI thread depending on the type of the executed request
     *
     * @param call
     * @param status
     * @param response
     */
    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        runTaskCallback(
                new Runnable() {
                    @Override
                    public void run() {
                        // The request class picks how the response is cast and handled; every
                        // branch ends by releasing the call from the request manager.
                        if (call.getRequest().getClass().equals(ParametricSearchRequest.class)) {
                            ParametricSearchResponse resp = (ParametricSearchResponse) response;
                            mSearchPending = false;

                            if (resp.isError()) {
                                if (mLazyLoading) {
                                    // A failed page rolls skip back, so the next scroll asks for
                                    // the same page again.
                                    mSelectSearchParams.setSkip(mSelectSearchParams.getSkip() - LAZY_LOADING_TAKE);
                                }
                                showLazyLoadingProgress(false);
                                showErrorDialog();
                            } else {
                                // Only an empty first result shows the no-cars view; an empty
                                // later page leaves the existing rows as they are.
                                if (resp.getSearchResults().getParams().isEmpty()
                                        && mSearchresult.isEmpty()) {
                                    changeVisibility(true);

                                    if (mCarDetailFragment != null) {
                                        mCarDetailFragment.setCarDetail(null);
                                    }
                                } else {
                                    // After a sort change the old rows are dropped before the new
                                    // first page is added.
                                    if (mSortChange) {
                                        mSortChange = false;
                                        mSearchresult.clear();
                                        mResults.clear();
                                    }

                                    mSearchresult.addAll(resp.getSearchResults().getParams());

                                    mResults.addAll(resp.getSearchResults().getParams());

                                    // Banners are stripped and re-inserted over the whole list,
                                    // and car-park flags restored from the database, before the
                                    // adapter is refreshed.
                                    setBanners();
                                    setCarPark();

                                    mAdapter.notifyDataSetChanged();
                                    changeVisibility(false);
                                    showLazyLoadingProgress(false);

                                    mViewState = ViewState.CONTENT;

                                    setActionBarProgress(false);

                                    // A detail fragment that asked through getCar for a position
                                    // past the end gets its car once the page arrives, or null if
                                    // the list is still too short.
                                    if (mCarDetailFragment != null) {
                                        if (mSearchresult.size() > mCarPosition) {
                                            mCarDetailFragment.setCarDetail(
                                                    (SearchResultParams) mSearchresult.get(mCarPosition));
                                        } else {
                                            mCarDetailFragment.setCarDetail(null);
                                        }
                                    }

                                    // Skip is 0 only for the first page or a re-sort, so the first
                                    // car opens in the detail pane then but not after later pages.
                                    if (mSelectSearchParams.getSkip() == 0) {
                                        setCarDetail(0);
                                    }
                                }
                            }
                        } else if (call.getRequest().getClass().equals(ParametricCountRequest.class)) {
                            ParametricCountResponse resp = (ParametricCountResponse) response;

                            if (resp.isError()) {
                                showErrorDialog();
                            } else {
                                // Storing the count enables lazy loading, since the scroll check
                                // compares the size of mResults with it.
                                mCount = resp.getCarCount().getCount();

                                setActionBar(resp.getCarCount().getCount());

                                // When results are already shown, the result views are made
                                // visible again.
                                if (mViewState == ViewState.CONTENT) {
                                    changeVisibility(false);
                                }
                            }
                        } else if (call.getRequest().getClass().equals(CarUpdateRequest.class)) {
                            // The deleted IDs were sent with the sync request, so the stored set
                            // is emptied once a successful response arrives.
                            CarUpdateResponse updateResponse = (CarUpdateResponse) response;
                            if (!updateResponse.isError()) {
                                mPreferences.setDeleteIds(new HashSet<String>());
                            }
                        }

                        // Released on every branch, errors included, so the manager stops tracking
                        // the call.
                        mRequestManager.finishRequest(call);
                    }
                });
    }

    /**
     * The entry at i goes into the map as CAR_DETAIL, together with its position and a false
     * car-park flag, and the activity shows it in its second pane.
     */
    private void setCarDetail(int i) {
        mAdapter.setSelectedPosition(i);

        CarListDetailLargeActivity activity = (CarListDetailLargeActivity) getActivity();
        HashMap<String, Serializable> map = new HashMap<>();
        map.put(CAR_DETAIL, mSearchresult.get(i));
        map.put(CAR_POSITION, i);
        map.put(CAR_PARK, false);
        activity.setSecondFragment(new CarDetailLargeFragment(), false, map);
    }

    /**
     * Set banner in the list on position 2 and then every 6 items. Banners should be different every time
     */
    private void setBanners() {
        // Old banners are stripped first so they do not shift the slots computed below.
        removeBanners();

        if (mBannerLocations.isEmpty()) {
            selectBanners();
        }

        // Restarting the cursor makes every rebuild reuse the same banners in the same order.
        mPosition = 0;

        if (!mBannerLocations.isEmpty()) {
            int position = 0;
            // The list grows during the loop and inserted banners count toward the six-row
            // spacing. With 10 cars: at i=1 a banner goes to index 2, then at i=7 position reaches
            // 6 and a banner goes to index 8, giving 12 rows, which matches the page-full test.
            for (int i = 0; i < mSearchresult.size(); i++) {
                position++;
                if (i == POSITION) {
                    mSearchresult.add(2, getBanner());
                    position = 0;
                }

                if (position == 6) {
                    mSearchresult.add(i + 1, getBanner());
                    position = 0;
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        final ListView lv = (ListView) mRootView.findViewById(R.id.lvSearchResult);
        // The new listener also requires fewer loaded cars than the server total, so loading stops
        // once all cars are in.
        mSwipeAdapter.setAbsListView(lv);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= LAZY_LOADING_OFFSET &&
                        mSearchresult.size() % (LAZY_LOADING_TAKE + mBannerCount) == 0 &&
                        !mSearchresult.isEmpty() &&
                        mResults.size() < mCount &&
                        !mLazyLoading) {
                    lazyLoadData();
                }
            }
        });
    }

    /**
     * Select banners from data base for search result depending on priority
     */
    private void selectBanners() {
        // Only banners stored for slot POSITION are used.
        List<BannerLocationDb> banners = new Select().from(BannerLocationDb.class).where("position == " + POSITION)
                .execute();

        //Set banners by priority
        Iterator<BannerLocationDb> itBanners = banners.iterator();

        ArrayList<BannerLocationDb> bannersList = new ArrayList<>();
        while (itBanners.hasNext()) {
            BannerLocationDb location = itBanners.next();
            // Each row is added priority times, so a banner with priority 3 is three times as
            // likely to be drawn as one with priority 1; a priority of 0 or less leaves it out.
            for (int i = 0; i < location.getPriority(); i++) {
                bannersList.add(location);
            }
        }

        //Randomize banners
        Random randomizer = new Random();
        if (!bannersList.isEmpty()) {
            // Makes 500 draws with replacement, each wrapped as a new BannerLocation with its
            // Action, so repeats are possible; an empty table leaves the pool empty.
            for (int i = 0; i < 500; i++) {
                int position = randomizer.nextInt(bannersList.size());
                BannerLocationDb bannerLocationDb = bannersList.get(position);

                BannerLocation bannerLocation = new BannerLocation(bannerLocationDb);
                bannerLocation.setAction(new Action(bannerLocationDb.getAction()));
                mBannerLocations.add(bannerLocation);
            }
        }

        // With no banners the page-full test becomes a plain multiple of LAZY_LOADING_TAKE.
        if (mBannerLocations.isEmpty()) {
            mBannerCount = 0;
        } else {
            mBannerCount = 2;
        }
    }

    private void removeBanners() {
        // Iterating backwards keeps the remaining indices valid while removing.
        for (int i = mSearchresult.size() - 1; i >= 0; i--) {
            if (mSearchresult.get(i).getClass().equals(BannerLocation.class)) {
                mSearchresult.remove(i);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Get banners and if all banners was set zeroise position and give again all banners
     *
     * @return next banner
     */
    private BannerLocation getBanner() {
        BannerLocation bannerLocation;
        // Wraps to index 0 once mPosition passes the last index, so the sequence repeats. With a
        // single entry that entry is always returned.
        if (mBannerLocations.size() > mPosition) {
            bannerLocation = mBannerLocations.get(mPosition++);
        } else {
            mPosition = 0;
            bannerLocation = mBannerLocations.get(mPosition++);
        }

        return bannerLocation;
    }

    private void setActionBar(int count) {
        LangSingleton.getInstance().getLang();
    }

    /**
     * Mark results which are already in the car park
     */
    public void setCarPark() {
        // For each stored car, the first result with a matching car ID, compared
        // case-insensitively, is flagged; this method only sets flags and does not clear them.
        List<Car> cars = new Select().from(Car.class).execute();
        Iterator<Car> itCar = cars.iterator();

        while (itCar.hasNext()) {
            Car car = itCar.next();

            Iterator<Serializable> itParams = mSearchresult.iterator();
            while (itParams.hasNext()) {
                Serializable object = itParams.next();
                if (object.getClass().equals(SearchResultParams.class)) {
                    SearchResultParams param = (SearchResultParams) object;
                    if (car.getCarID().equalsIgnoreCase(param.getCarID())) {
                        param.setCarPark(true);
                        break;
                    }
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Change visibility of different views if not empty make list visible else nothing was found and hide
     * list
     *
     * @param isEmpty
     */
    private void changeVisibility(boolean isEmpty) {
        // Both branches hide the loading view; the non-empty branch also shows the result frame
        // that showNoConnection hides.
        LinearLayout llLoading = (LinearLayout) mRootView.findViewById(R.id.llLoading);
        LinearLayout llResults = (LinearLayout) mRootView.findViewById(R.id.llResults);
        LinearLayout llNoCars = (LinearLayout) mRootView.findViewById(R.id.llNoCars);
        FrameLayout fvSearchResult = (FrameLayout) mRootView.findViewById(R.id.fvSearchResult);
        View incNoConnection = mRootView.findViewById(R.id.incNoConnection);

        llLoading.setVisibility(View.GONE);

        if (isEmpty) {
            llNoCars.setVisibility(View.VISIBLE);
            llResults.setVisibility(View.GONE);
            incNoConnection.setVisibility(View.GONE);
        } else {
            fvSearchResult.setVisibility(View.VISIBLE);
            llResults.setVisibility(View.VISIBLE);
            llNoCars.setVisibility(View.GONE);
            incNoConnection.setVisibility(View.GONE);
        }
    }

    /**
     * When api call fail show no connection layout
     *
     * @param call
     * @param status
     * @param parseFail true if parsing the response failed
     */
    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, final boolean parseFail) {
        runTaskCallback(
                new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the pending flag lets a recreated view with no content search
                        // again in onActivityCreated.
                        if (call.getRequest().getClass().equals(ParametricSearchRequest.class)) {
                            mSearchPending = false;
                        }
                        if (call.getRequest().getClass().equals(ParametricSearchRequest.class)
                                || call.getRequest().getClass().equals(ParametricCountRequest.class)) {
                            // Search and count requests are queued for the refresh button. Sync
                            // failures are just released.
                            mFailedRequest.add(call.getRequest());
                            if (parseFail) {
                                showNoConnection(R.string.no_connection_parse_error);
                            } else {
                                showNoConnection();
                            }
                        }

                        mRequestManager.finishRequest(call);
                    }
                });
    }

    /**
     * Show no connection layout
     *
     * @param textToShow resource id of string to show (if negative keep original string)
     */
    private void showNoConnection(int textToShow) {
        LinearLayout llLoading = (LinearLayout) mRootView.findViewById(R.id.llLoading);
        LinearLayout llResults = (LinearLayout) mRootView.findViewById(R.id.llResults);
        LinearLayout llNoCars = (LinearLayout) mRootView.findViewById(R.id.llNoCars);
        FrameLayout fvSearchResult = (FrameLayout) mRootView.findViewById(R.id.fvSearchResult);
        View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
        RobotoTextView noConnectionText = (RobotoTextView) incNoConnection.findViewById(R.id.no_connection_text);
        // Only positive resource IDs replace the text, so -1 from the no-argument overload keeps
        // the text already in the layout.
        if (textToShow > 0) {
            noConnectionText.setText(textToShow);
        }

        llLoading.setVisibility(View.GONE);
        fvSearchResult.setVisibility(View.GONE);
        llResults.setVisibility(View.GONE);
        llNoCars.setVisibility(View.GONE);
        incNoConnection.setVisibility(View.VISIBLE);
    }

    /**
     * Default no connection
     */
    private void showNoConnection() {
        showNoConnection(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so no callbacks arrive after the fragment is destroyed.
        mRequestManager.cancelAllRequests();
    }

    /**
     * Show and hide lazy loading progress
     *
     * @param show
     */
    private void showLazyLoadingProgress(boolean show) {
        if (show) {
            // The flag is set before the request is sent, so scroll events during loading do not
            // start another page.
            mLazyLoading = true;
            ListView lv = (ListView) mRootView.findViewById(R.id.lvSearchResult);
            lv.addFooterView(mFooterView);
        } else {
            ListView lv = (ListView) mRootView.findViewById(R.id.lvSearchResult);
            lv.removeFooterView(mFooterView);
            mLazyLoading = false;
        }
    }

    /**
     * Save changes of cars
     */
    private void saveCarsChange() {
        // Each marked car is stored with its images and features. Each unmarked car that is in the
        // car park is deleted by ID and its ID recorded as deleted. The transaction keeps the
        // writes all-or-nothing.
        Iterator<Serializable> iterator = mSearchresult.iterator();
        // Deleted IDs build up across saves until a successful sync clears them in
        // onApiCallRespond.
        Set<String> carIds = mPreferences.getDeletedIds();

        ActiveAndroid.beginTransaction();
        try {
            while (iterator.hasNext()) {
                Serializable object = iterator.next();
                if (object.getClass().equals(SearchResultParams.class)) {
                    SearchResultParams params = (SearchResultParams) object;
                    if (params.isCarPark()) {
                        Car car = new Car(params);
                        car.save();

                        Iterator<String> itImage = params.getImage().iterator();
                        while (itImage.hasNext()) {
                            String image = itImage.next();
                            CarImage carImage = new CarImage(image);
                            carImage.setCar(car);
                            carImage.save();
                        }

                        Iterator<FeaturesCompare> itFeature = params.getFeaturesCompare().iterator();
                        while (itFeature.hasNext()) {
                            FeaturesCompare features = new FeaturesCompare(itFeature.next());
                            features.setCar(car);
                            features.save();
                        }
                    } else if (new Select().from(Car.class).where("CarId = ?", params.getCarID()).executeSingle() != null) {
                        new Delete().from(Car.class).where("CarId = ?", params.getCarID()).execute();
                        carIds.add(params.getCarID());
                    }
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // The updated deleted set is stored before updateCarPark reads it back for the sync.
        mPreferences.setDeleteIds(carIds);

        ((CarListDetailLargeActivity) getActivity()).setCarparkCount();
        ((CarListDetailLargeActivity) getActivity()).setActionBar();
        // Sends the whole car park, with deletions, to the server after the local changes.
        updateCarPark();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Data is fetched only on first creation or when no content was shown and no first search
        // is pending. A retained instance with content just restores the list.
        if ((mViewState == null && !mSearchPending) || mViewState == ViewState.OFFLINE) {
            getResults();
        } else if (mViewState == ViewState.CONTENT) {
            changeVisibility(false);
            showLazyLoadingProgress(false);
        }
    }

    @Override
    public void onDismiss(AbsListView absListView, final int[] reverseSortedPositions) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string
                .analytics_item_swipe_action, R.string.analytics_search_results_view_label_carpark_swipe);

        Set<String> carIds = mPreferences.getDeletedIds();

        ActiveAndroid.beginTransaction();
        Lang lang = LangSingleton.getInstance().getLang();

        try {
            int position = reverseSortedPositions[0];
            if (mSearchresult.get(position).getClass().equals(SearchResultParams.class)) {
                SearchResultParams params = (SearchResultParams) mSearchresult.get(position);
                if (params.isCarPark()) {
                    // Removing deletes the stored car by ID and records the ID for the next sync.
                    new Delete().from(Car.class).where("CarId = ?", params.getCarID()).execute();
                    params.setCarPark(false);
                    if (lang != null) {
                        Toast.makeText(getActivity(), lang.getRemovedFromCarPark(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.carpark_remove),
                                Toast.LENGTH_SHORT).show();
                    }
                    carIds.add(params.getCarID());
                } else {
                    // Adding stores the car with each image and comparison feature linked to it,
                    // all inside the open transaction.
                    Car car = new Car(params);
                    car.save();

                    Iterator<String> itImage = params.getImage().iterator();
                    while (itImage.hasNext()) {
                        String image = itImage.next();
                        CarImage carImage = new CarImage(image);
                        carImage.setCar(car);
                        carImage.save();
                    }

                    Iterator<FeaturesCompare> itFeature = params.getFeaturesCompare().iterator();
                    while (itFeature.hasNext()) {
                        FeaturesCompare featuresCompare = new FeaturesCompare(itFeature.next());
                        featuresCompare.setCar(car);
                        featuresCompare.save();
                    }

                    params.setCarPark(true);
                    if (lang != null) {
                        Toast.makeText(getActivity(), lang.getAddedToCarPark(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.carpark_add),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        mPreferences.setDeleteIds(carIds);

        // The row stays in the list; notifying redraws it with its new flag.
        mAdapter.notifyDataSetChanged();

        ((CarListDetailLargeActivity) getActivity()).setCarparkCount();
        ((CarListDetailLargeActivity) getActivity()).setActionBar();
        updateCarPark();
    }

    /**
     * Get count of all cars with selected parameters from server
     */
    private void getCarCount() {
        // The count uses the same select params, without take, skip or sort.
        SelectSearchParamsCount selectSearchParams = new SelectSearchParamsCount();
        selectSearchParams.setSelectParams(new ApiSelectParams(mSelectParams));

        ParametricCountRequest request = new ParametricCountRequest(selectSearchParams);
        mRequestManager.executeRequest(request, this);
    }

    private void setActionBarProgress(boolean show) {
        if (show) {
            ((CarListDetailLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((CarListDetailLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the progress indicator so a re-sort in flight does not leave it showing after the
        // fragment stops.
        setActionBarProgress(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the car at position and remembers the fragment and position so a later page load can
     * refresh it. Banner rows are skipped by stepping one row in the isNext direction; a position
     * past the end starts a page load and returns null, and the car is delivered later through
     * onApiCallRespond.
     */
    public SearchResultParams getCar(CarDetailFragment carDetailFragment, int position, boolean isNext) {
        mCarDetailFragment = carDetailFragment;
        mCarPosition = position;
        if (position < mSearchresult.size()) {
            if (mSearchresult.get(position).getClass().equals(SearchResultParams.class)) {
                ((SearchResultParams) mSearchresult.get(position)).setPosition(position);
                return (SearchResultParams) mSearchresult.get(position);
            } else {
                //banner - get next item
                if (isNext) {
                    return getCar(carDetailFragment, position + 1, isNext);
                } else {
                    return getCar(carDetailFragment, position - 1, isNext);
                }
            }
        } else {
            lazyLoadData();
        }

        return null;
    }

    /**
     * Check data changes in car park and sync it with server
     */
    private void updateCarPark() {
        // Every car ID in the database goes into the update, along with every deleted ID kept in
        // preferences.
        List<Car> carsDb = new Select().from(Car.class).execute();
        ArrayList<Car> cars = new ArrayList<>();
        cars.addAll(carsDb);
        CarParkUpdate carParkUpdate = new CarParkUpdate();
        Iterator<Car> iterator = cars.iterator();

        while (iterator.hasNext()) {
            Car car = iterator.next();
            carParkUpdate.addCarID(car.getCarID());
        }

        Set<String> deletedId = mPreferences.getDeletedIds();

        Iterator<String> itDeleted = deletedId.iterator();
        while (itDeleted.hasNext()) {
            carParkUpdate.addDeleteID(itDeleted.next());
        }

        CarUpdateRequest carUpdateRequest;
        // The user token is sent when one is stored; otherwise the request is built without it.
        if (mPreferences.getUserToken() != null) {
            carUpdateRequest = new CarUpdateRequest(carParkUpdate, mPreferences.getUserToken());
        } else {
            carUpdateRequest = new CarUpdateRequest(carParkUpdate);
        }

        // On success the deleted set is cleared in onApiCallRespond; on failure it is kept for the
        // next sync.
        mRequestManager.executeRequest(carUpdateRequest, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        AutoApplication.getInstance().sendView(R.string.analytics_search_results_view);
    }

    /**
     * Drives the selection mode: both menu actions just close the mode, and closing it, by any
     * route, saves the marked cars.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean returnValue = true;

            switch (item.getItemId()) {
                case R.id.action_add:
                    // Both items only finish the mode; saving happens in onDestroyActionMode.
                    mode.finish();
                    break;
                case R.id.action_remove:
                    mode.finish();
                    break;
                default:
                    // Unknown items return false so they are not treated as handled.
                    returnValue = false;
                    break;
            }
            return returnValue;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the highlighting only; the car-park flags set on the results remain and are
            // what saveCarsChange writes.
            mAdapter.removeSelection();
            mActionMode = null;

            saveCarsChange();
        }
    }
}
