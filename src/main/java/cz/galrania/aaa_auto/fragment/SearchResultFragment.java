/*
 * Shows the results of a parametric car search as a paged list with banners mixed in, lets the
 * user change the sort order, and keeps a local car park in step with the server. The fragment is
 * retained, so onActivityCreated uses mViewState and mSearchPending to decide whether getResults
 * sends a fresh search and count request or the kept list is only shown again. Each search reply
 * reaches onApiCallRespond, which appends cars to mSearchresult and mResults, reinserts banners
 * through setBanners and marks stored cars through setCarPark. Scrolling near the end asks for the
 * next page through lazyLoadData. Swipes and the contextual action mode write car park changes to
 * the database, record removed IDs in preferences and report them through updateCarPark, while
 * failed search and count requests wait in a queue until the refresh button sends them again.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.adapter.ResultSwipeDismisAdapter;
import cz.galrania.aaa_auto.adapter.SearchResultAdapter;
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
 * Receives replies to its own requests as the OnApiCallListener and swipe results as the
 * OnDismissCallback; both paths change the shared row list mSearchresult.
 */
public class SearchResultFragment extends TaskFragment implements OnApiCallListener, OnDismissCallback {

    //bundle
    final private String ACTION_ITEM = "action";
    final private int POSITION = 1;
    /**
     * Page size for each search request; the skip offset grows by this amount on each lazy load
     * and shrinks back by it when a lazy page returns an error.
     */
    final private int LAZY_LOADING_TAKE = 10;
    /**
     * A lazy load starts once this many rows or fewer remain below the last visible one, e.g. 12
     * rows with rows 4 to 7 visible gives 12 - (4 + 4) = 4, which triggers it.
     */
    final private int LAZY_LOADING_OFFSET = 4;
    final private String HISTORY = "history";
    final private String CAR_DETAIL = "car_detail";
    final private String CAR_POSITION = "car_position";
    final private String SEARCH_SORT = "search_sort";
    final private String SEARCH_PARAMS = "search_params";
    final private String CAR_PARK = "car_park";

    //prefereces
    private Preferences mPreferences;

    //lazy loading
    private boolean mLazyLoading = false;

    //sort
    private ArrayList<CarSort> mSortItems = new ArrayList<>();
    /**
     * Server ID of the chosen sort order, sent as the sort parameter of every search request.
     */
    private int mSelectedSort = 0;
    /**
     * Index in mSortItems of the chosen entry; it starts at 1 because index 0 holds a copy that
     * serves as the header of the sort list.
     */
    private int mSelectedSortPosition = 1;
    private SortAdapter mSortAdapter;

    //search result
    private View mRootView;
    private View mFooterView;
    private RequestManager mRequestManager = new RequestManager();
    /**
     * Rows shown by the list, with SearchResultParams cars mixed with BannerLocation banners,
     * which is why code here checks each element's class before casting.
     */
    private ArrayList<Serializable> mSearchresult = new ArrayList<>();
    /**
     * Only the cars received so far, without banners; the scroll listener set in setBanners
     * compares its size with mCount to stop asking for pages once every counted car has arrived.
     */
    private ArrayList<SearchResultParams> mResults = new ArrayList<>();
    private SearchResultAdapter mAdapter;
    private ActionMode mActionMode;

    //swipe
    private ResultSwipeDismisAdapter mSwipeAdapter;

    //view state
    private ViewState mViewState = null;
    /**
     * Set by a sort change so that the next search reply replaces the list instead of appending to
     * it.
     */
    private boolean mSortChange = false;
    /**
     * True while the first search is in flight, so that a recreated view does not send it a second
     * time.
     */
    private boolean mSearchPending = false;

    //car count
    private int mCount = -1;

    //banners
    private ArrayList<BannerLocation> mBannerLocations = new ArrayList<>();
    /**
     * Cursor into mBannerLocations for getBanner; setBanners resets it to 0, so every rebuild
     * hands out banners from the start of the drawn sequence.
     */
    private int mPosition = 0;
    /**
     * Banners inserted per page of LAZY_LOADING_TAKE cars; selectBanners sets it to 0 when no
     * banner exists, so the page-size check in the scroll listeners then tests for multiples of 10
     * alone.
     */
    private int mBannerCount = 2;

    //params
    private SelectParams mSelectParams;
    private SelectSearchParams mSelectSearchParams;

    //car detail fragment
    private CarDetailFragment mCarDetailFragment;
    /**
     * Index in mSearchresult of the car the detail fragment last asked for through getCar; a later
     * search reply pushes the row at this index to that fragment.
     */
    private int mCarPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, which onActivityCreated
        // relies on to reuse loaded results.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        setHasOptionsMenu(true);
        mPreferences = new Preferences(getActivity());
        // The detail fragment reference is dropped whenever the view is rebuilt, so later search
        // replies reach a detail screen only after it calls getCar again.
        mCarDetailFragment = null;

        setView();
        setSort();
        // mCount stays -1 until a count reply arrives; a known count is applied again to the new
        // view.
        if(mCount >= 0) setActionBar(mCount);
        return mRootView;
    }

    private void getResults() {
        // The arguments must hold SEARCH_PARAMS; these parameters are reused by the count request,
        // the history entry and the saved search.
        mSelectParams = (SelectParams) getArguments().getSerializable(SEARCH_PARAMS);
        mSelectSearchParams = new SelectSearchParams();
        mSelectSearchParams.setSelectParams(new ApiSelectParams(mSelectParams));
        // Each search asks for one page; lazyLoadData raises the skip offset from here on.
        mSelectSearchParams.setTake(LAZY_LOADING_TAKE);
        mSelectSearchParams.setSort(mSelectedSort);
        ParametricSearchRequest request = new ParametricSearchRequest(mSelectSearchParams);
        mRequestManager.executeRequest(request, SearchResultFragment.this);
        // Marked pending only after the request is queued; onApiCallRespond or onApiCallFail
        // clears it, and until then onActivityCreated of a recreated view skips getResults.
        mSearchPending = true;
        getCarCount();
        saveHistorySearch();
    }

    private void saveHistorySearch() {
        // Searches opened with the HISTORY flag came from history and are not written to it again.
        if(!getArguments().getBoolean(HISTORY, false)) {
            HistorySearch historySearch = new HistorySearch(mSelectParams);
            historySearch.save();
            // Trims the history table after each insert.
            checkDbSize();
        }
    }

    private void setView() {
        // The refresh button inside the no-connection view sends the queued failed requests again.
        LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);
        rlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        mAdapter = new SearchResultAdapter(getActivity(), mSearchresult);
        // The swipe adapter wraps the results adapter and is given this fragment as its dismiss
        // callback.
        mSwipeAdapter = new ResultSwipeDismisAdapter(mAdapter, SearchResultFragment.this, mRootView);
        final ListView lvResults = (ListView) mRootView.findViewById(R.id.lvSearchResult);
        mSwipeAdapter.setAbsListView(lvResults);
        // Adding the footer before setAdapter and removing it right after lets
        // showLazyLoadingProgress add it again later, because older ListView versions only take
        // later footers if one was present when the adapter was set.
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.fragment_listing_footer, lvResults, false);
        lvResults.addFooterView(mFooterView);
        lvResults.setAdapter(mSwipeAdapter);
        lvResults.removeFooterView(mFooterView);
        lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the end is near, the list is not empty, no lazy load is
                // running and the list size is a whole number of pages, e.g. 10 cars plus 2
                // banners gives 12 and 12 % (2 + 10) == 0. This listener is replaced by the one in
                // setBanners after the first reply.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= LAZY_LOADING_OFFSET
                && mSearchresult.size()%(mBannerCount+LAZY_LOADING_TAKE) == 0 && !mSearchresult.isEmpty() && !mLazyLoading) {
                    lazyLoadData();
                }
            }
        });
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond mSearchresult.size() belong to the footer and are
                // ignored.
                if (position < mSearchresult.size()) {
                    if (mActionMode == null) {
                        // Cars open the detail screen with the row object and its list index;
                        // banners open the action attached to them.
                        if (mSearchresult.get(position).getClass().equals(SearchResultParams.class)) {
                            AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_list_item_click_action, R.string.analytics_search_results_view_label_list_item_click);
                            MainActivity activity = (MainActivity) getActivity();
                            HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                            map.put(CAR_DETAIL, mSearchresult.get(position));
                            map.put(CAR_POSITION, position);
                            map.put(CAR_PARK, false);
                            activity.showFragment(new CarDetailFragment(), true, map);
                        } else {
                            AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_banner_click_action, R.string.analytics_search_results_view_label_banner_click);
                            MainActivity activity = (MainActivity) getActivity();
                            HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                            map.put(ACTION_ITEM, ((BannerLocation) mSearchresult.get(position)).getAction());
                            activity.showFragment(new ActionDetailFragment(), true, map);
                        }
                    } else {
                        // While the action mode is open, a tap toggles the row instead of opening
                        // it.
                        onListItemSelect(position);
                    }
                }
            }
        });
        lvResults.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the tap listener does not also fire;
                // on a car row it opens the action mode or toggles the row.
                if (position < mSearchresult.size()) onListItemSelect(position);
                return true;
            }
        });
    }

    private void setSort() {
        mSortAdapter = new SortAdapter(getActivity(), mSortItems);
        final ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);
        lvSort.setAdapter(mSortAdapter);
        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortItemClick(position);
            }
        });
        // setSortItems uses mSortAdapter, so it has to run after the adapter exists.
        setSortItems();

        RelativeLayout rlSort = (RelativeLayout) mRootView.findViewById(R.id.rlSortButton);
        rlSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_results_view_label_sort_click);
                showSort();
            }
        });
        RobotoTextView tvSortText = (RobotoTextView) mRootView.findViewById(R.id.tvSortText);
        // Shows the name at mSelectedSortPosition, which after a rotation is still the chosen sort
        // because the instance is retained.
        tvSortText.setText(mSortItems.get(mSelectedSortPosition).getName());
    }

    private void refresh() {
        // Drains the failed-request queue, sending each request again with this fragment as
        // listener; a request that fails again comes back through onApiCallFail.
        while(!mFailedRequest.isEmpty()) {
            mRequestManager.executeRequest(mFailedRequest.poll(), SearchResultFragment.this);
        }
    }

    private void onListItemSelect(int position) {
        // Banners never enter the selection.
        if(!mSearchresult.get(position).getClass().equals(BannerLocation.class)) {
            // The first call only opens the action mode; only calls made while it is open flip the
            // car park flag and the selection of the row.
            if (mActionMode != null) {
                ((SearchResultParams) mSearchresult.get(position)).setCarPark(!((SearchResultParams) mSearchresult.get(position)).isCarPark());
                mAdapter.toggleSelection(position);
            }
            if (mActionMode == null)
                mActionMode = ((MainActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
            if (mActionMode != null) {
                Lang lang = LangSingleton.getInstance().getLang();
                // Uses the server-supplied language text when one is loaded, otherwise the bundled
                // string; the toasts and menu titles below use the same fallback.
                if (lang != null)
                    mActionMode.setTitle(lang.getSearchResultCab());
                else
                    mActionMode.setTitle(getString(R.string.search_result_cab));
            }
        }
    }

    private void lazyLoadData() {
        showLazyLoadingProgress(true);
        // Advances skip by one page before sending, e.g. from 0 to 10 on the first lazy load; an
        // error reply subtracts it again so the offset matches the pages really received.
        mSelectSearchParams.setSkip(mSelectSearchParams.getSkip() + LAZY_LOADING_TAKE);
        ParametricSearchRequest request = new ParametricSearchRequest(mSelectSearchParams);
        mRequestManager.executeRequest(request, this);
    }

    /**
     * Contextual action mode for choosing cars for the car park; onListItemSelect changes the
     * selection, and nothing is written until the mode closes.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true opens the mode; no menu is inflated here.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because nothing in the menu is changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;

            switch (item.getItemId()) {

                // Both the add and the remove item only close the mode; saving happens in
                // onDestroyActionMode.
                case R.id.action_add:
                    mode.finish();
                    break;
                case R.id.action_remove:
                    mode.finish();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Selection highlights are cleared, but the car park flags set on the rows stay for
            // saveCarsChange.
            mAdapter.removeSelection();
            mActionMode = null;
            // Closing the action mode writes the car-park state of every car row in the list, not
            // only the toggled ones. Rows flagged false that are in the car park are deleted
            // locally and recorded as deleted IDs.
            saveCarsChange();
        }
    }

    private void sortItemClick(int position) {
        // Index 0 is the header copy of the current sort, so tapping it only closes the list.
        if(position == 0) hideSort();
        else {
            mSortAdapter.setSelectedPosition(position);
            mSelectedSortPosition = position;
            CarSort item = mSortItems.get(position);
            mSelectedSort = item.getId();
            // Replaces the header copy with the chosen entry while the entry at position stays in
            // place, e.g. choosing index 3 puts a copy of item 3 at index 0.
            mSortItems.remove(0);
            mSortItems.add(0, item);
            mSortAdapter.notifyDataSetChanged();
            RobotoTextView tvSortText = (RobotoTextView) mRootView.findViewById(R.id.tvSortText);
            tvSortText.setText(mSortItems.get(position).getName());
            mSortChange = true;
            getSortResult();
            hideSort();
        }
    }

    private void getSortResult() {
        mSelectSearchParams.setSort(mSelectedSort);
        // A new sort starts again from the first page.
        mSelectSearchParams.setSkip(0);
        ParametricSearchRequest request = new ParametricSearchRequest(mSelectSearchParams);
        mRequestManager.executeRequest(request, this);
        setActionBarProgress(true);
    }

    private void hideSort() {
        LinearLayout llSearchResult = (LinearLayout) mRootView.findViewById(R.id.llResults);
        ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);
        llSearchResult.setVisibility(View.VISIBLE);
        lvSort.setVisibility(View.GONE);
    }

    private void showSort() {
        LinearLayout llSearchResult = (LinearLayout) mRootView.findViewById(R.id.llResults);
        ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);
        lvSort.setVisibility(View.VISIBLE);
        llSearchResult.setVisibility(View.GONE);
    }

    private void setSortItems() {
        Bundle arg = getArguments();
        mSortItems.clear();
        // Fills the list from SEARCH_SORT and then inserts its first element again at index 0 as
        // the header, e.g. three sorts become four entries with the first sort at both index 0 and
        // index 1.
        mSortItems.addAll((ArrayList) arg.getSerializable(SEARCH_SORT));
        ((ArrayList) mSortItems).add(0, ((ArrayList) arg.getSerializable(SEARCH_SORT)).get(0));
        mSortAdapter.setSelectedPosition(mSelectedSortPosition);
        mSortAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left in the menu so the inflated items are not added twice.
        if(menu != null) menu.clear();
        inflater.inflate(R.menu.menu_search_result, menu);
        Lang lang = LangSingleton.getInstance().getLang();
        // Replaces the title of the save item with the loaded language text when one is available.
        if(lang != null) menu.findItem(R.id.action_save).setTitle(lang.getButtonSaveTitle());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_save:
                saveSearch();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveSearch() {
        AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_search_results_view_label_store_click);
        SavedSearch savedSearch = new SavedSearch(mSelectParams);
        savedSearch.save();
        Lang lang = LangSingleton.getInstance().getLang();
        if(lang != null) Toast.makeText(getActivity(), lang.getSearchResultSaveSuccess(), Toast.LENGTH_SHORT).show();
        else Toast.makeText(getActivity(), getString(R.string.search_result_save_success), Toast.LENGTH_SHORT).show();
    }

    private void checkDbSize() {
        // Sorted oldest first, so the first size - 10 rows are the ones deleted, e.g. 13 stored
        // searches lose the 3 oldest and the newest 10 remain.
        List<HistorySearch> historySearch = new Select().from(HistorySearch.class).orderBy("SaveTime ASC").execute();
        if(historySearch.size() > 10){
            for(int i=0; i<historySearch.size()-10; i++){
                historySearch.get(i).delete();
            }
        }
    }

    private void setShowcaseView() {
        Preferences preferences = new Preferences(getActivity());
    }

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Replies are dispatched by the class of the request that produced them; each
                // branch is followed by finishRequest for the call.
                if(call.getRequest().getClass().equals(ParametricSearchRequest.class)) {
                    ParametricSearchResponse resp = (ParametricSearchResponse) response;
                    mSearchPending = false;
                    if(resp.isError())  {
                        // Only a failed lazy load rolls skip back; an error on the first page or
                        // on a sort reload leaves it unchanged.
                        if(mLazyLoading) mSelectSearchParams.setSkip(mSelectSearchParams.getSkip() - LAZY_LOADING_TAKE);
                        showLazyLoadingProgress(false);
                        showErrorDialog();
                    }
                    else if(resp.getSearchResults().getParams().isEmpty() && mSearchresult.isEmpty())  {
                        changeVisibility(true);
                        // A detail screen that asked for a car gets null.
                        if(mCarDetailFragment != null) mCarDetailFragment.setCarDetail(null);
                    }
                    else {
                        if(mSortChange) {
                            mSortChange = false;
                            // A sort reply replaces both lists instead of extending them.
                            mSearchresult.clear();
                            mResults.clear();
                        }
                        mSearchresult.addAll(resp.getSearchResults().getParams());
                        mResults.addAll(resp.getSearchResults().getParams());
                        // After every page, banners are removed and inserted again over the whole
                        // list, and then stored cars are marked.
                        setBanners();
                        setCarPark();
                        mAdapter.notifyDataSetChanged();
                        changeVisibility(false);
                        showLazyLoadingProgress(false);
                        mViewState = ViewState.CONTENT;
                        setActionBarProgress(false);
                        if(!mSearchresult.isEmpty()) setShowcaseView();
                        // Answers an earlier getCar from the detail screen with the row at
                        // mCarPosition, or with null if the list is still shorter.
                        if(mCarDetailFragment != null) {
                            if(mSearchresult.size() > mCarPosition) mCarDetailFragment.setCarDetail((SearchResultParams) mSearchresult.get(mCarPosition));
                            else mCarDetailFragment.setCarDetail(null);
                        }
                    }
                }
                else if(call.getRequest().getClass().equals(ParametricCountRequest.class)) {
                    ParametricCountResponse resp = (ParametricCountResponse) response;
                    if(resp.isError())  showErrorDialog();
                    else {
                        // Keeps the count for onCreateView and for the scroll check that compares
                        // it with mResults.
                        mCount = resp.getCarCount().getCount();
                        setActionBar(resp.getCarCount().getCount());
                        // Redraws the layout only once the results are on screen, so an early
                        // count reply does not hide the loading view.
                        if(mViewState == ViewState.CONTENT) changeVisibility(false);
                    }
                }
                else if(call.getRequest().getClass().equals(CarUpdateRequest.class)){
                    // A successful reply to the car update clears the pending deleted IDs. Failures
                    // of this request are not queued, because onApiCallFail only queues search
                    // requests.
                    CarUpdateResponse updateResponse = (CarUpdateResponse) response;
                    if(!updateResponse.isError()) mPreferences.setDeleteIds(new HashSet<String>());
                }
                mRequestManager.finishRequest(call);
            }
        });
    }

    private void setBanners() {
        // Starts from a list of cars only, so earlier banners do not shift the insert points.
        removeBanners();
        // Banners are drawn once and then reused by every later rebuild.
        if(mBannerLocations.isEmpty()) selectBanners();
        mPosition = 0;
        if(!mBannerLocations.isEmpty()) {
            int position = 0;
            // Inserts the first banner after the first two cars and then one after every five
            // further cars, e.g. 10 cars become car0, car1, banner, car2 to car6, banner, car7 to
            // car9, which is 12 rows. The loop reads size() on each pass, so inserted banners are
            // visited and count toward position.
            for (int i = 0; i < mSearchresult.size(); i++) {
                position++;
                if (i == 1) {
                    mSearchresult.add(2, getBanner());
                    position = 0;
                }
                if (position == 6) {
                    mSearchresult.add(i+1, getBanner());
                    position = 0;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        final ListView lvResults = (ListView) mRootView.findViewById(R.id.lvSearchResult);
        mSwipeAdapter.setAbsListView(lvResults);
        // Replaces the listener from setView with one that also stops once mResults holds mCount
        // cars; while mCount is still -1 that check fails and no further page is loaded.
        lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= LAZY_LOADING_OFFSET
                        && mSearchresult.size()%(mBannerCount+LAZY_LOADING_TAKE) == 0 && !mSearchresult.isEmpty() && mResults.size() < mCount && !mLazyLoading) {
                    lazyLoadData();
                }
            }
        });
    }

    private void selectBanners() {
        // Only banners stored for position 1 are read.
        List<BannerLocationDb> banners = new Select().from(BannerLocationDb.class).where("position == 1").execute();
        Iterator<BannerLocationDb> it = banners.iterator();
        ArrayList<BannerLocationDb> bannersList = new ArrayList<>();
        while(it.hasNext()) {
            BannerLocationDb bannerLocation = it.next();
            // Each banner is repeated once per priority point, so a banner with priority 3 is
            // three times as likely to be drawn as one with priority 1.
            for(int i=0; i<bannerLocation.getPriority(); i++) {
                bannersList.add(bannerLocation);
            }
        }
        Random random = new Random();
        if(!bannersList.isEmpty()) {
            // Draws 500 banners with replacement; getBanner walks this sequence and wraps around
            // after its end.
            for (int i = 0; i < 500; i++) {
                int position = random.nextInt(bannersList.size());
                BannerLocationDb bannerDb = bannersList.get(position);
                BannerLocation banner = new BannerLocation(bannerDb);
                banner.setAction(new Action(bannerDb.getAction()));
                mBannerLocations.add(banner);
            }
        }
        // Having no stored banners sets the per-page banner count to 0, which changes the
        // page-size check in both scroll listeners.
        if(mBannerLocations.isEmpty()) mBannerCount = 0;
        else mBannerCount = 2;
    }

    private void removeBanners() {
        // Walks backwards so that removing an element does not skip the one after it.
        for(int i = mSearchresult.size()-1; i>=0; i--){
            if(mSearchresult.get(i).getClass().equals(BannerLocation.class)) mSearchresult.remove(i);
        }
        mAdapter.notifyDataSetChanged();
    }

    private BannerLocation getBanner() {
        BannerLocation location;
        // Returns the banner at the cursor and advances it, starting again at 0 after the end; it
        // needs a non-empty mBannerLocations, which setBanners checks before calling.
        if(mBannerLocations.size() > mPosition) {
            location = mBannerLocations.get(mPosition++);
        }
        else {
            mPosition = 0;
            location = mBannerLocations.get(mPosition++);
        }
        return location;
    }

    private void setActionBar(int count) {
        Lang lang = LangSingleton.getInstance().getLang();
    }

    private void setCarPark() {
        // Marks each row whose car ID matches a stored car, ignoring case; it only sets flags to
        // true and never clears one.
        List<Car> cars = new Select().from(Car.class).execute();
        Iterator<Car> itCar = cars.iterator();
        while(itCar.hasNext()) {
            Car car = itCar.next();
            Iterator<Serializable> itParams = mSearchresult.iterator();
            while(itParams.hasNext()) {
                Serializable object = itParams.next();
                if(object.getClass().equals(SearchResultParams.class)) {
                    SearchResultParams param = (SearchResultParams) object;
                    if(car.getCarID().equalsIgnoreCase(param.getCarID())) {
                        param.setCarPark(true);
                        // Stops at the first matching row for this stored car.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hides the loading view and shows either the no-cars view or the results, hiding the
     * no-connection view in both cases.
     */
    private void changeVisibility(boolean isEmpty) {
        LinearLayout llLoading = (LinearLayout) mRootView.findViewById(R.id.llLoading);
        LinearLayout llResults = (LinearLayout) mRootView.findViewById(R.id.llResults);
        LinearLayout llNoCars = (LinearLayout) mRootView.findViewById(R.id.llNoCars);
        FrameLayout fvSearchResult = (FrameLayout) mRootView.findViewById(R.id.fvSearchResult);
        View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
        llLoading.setVisibility(View.GONE);
        if(isEmpty) {
            llNoCars.setVisibility(View.VISIBLE);
            llResults.setVisibility(View.GONE);
            incNoConnection.setVisibility(View.GONE);
        }
        else {
            fvSearchResult.setVisibility(View.VISIBLE);
            llResults.setVisibility(View.VISIBLE);
            llNoCars.setVisibility(View.GONE);
            incNoConnection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, final boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Failed search and count requests are queued for the refresh button. Update
                // failures are just finished.
                if(call.getRequest().getClass().equals(ParametricSearchRequest.class)
                        || call.getRequest().getClass().equals(ParametricCountRequest.class)) {
                    // Only a failed search clears mSearchPending, so onActivityCreated can send it
                    // again after a rebuild.
                    if(call.getRequest().getClass().equals(ParametricSearchRequest.class)) mSearchPending = false;
                    mFailedRequest.add(call.getRequest());
                    // A parse failure shows its own message; other failures keep the text already
                    // set.
                    if(parseFail) showNoConnection(R.string.no_connection_parse_error);
                    else showNoConnection();
                }
                mRequestManager.finishRequest(call);
            }
        });
    }

    private void showNoConnection(int textToShow) {
        LinearLayout llLoading = (LinearLayout) mRootView.findViewById(R.id.llLoading);
        LinearLayout llResults = (LinearLayout) mRootView.findViewById(R.id.llResults);
        LinearLayout llNoCars = (LinearLayout) mRootView.findViewById(R.id.llNoCars);
        FrameLayout fvSearchResult = (FrameLayout) mRootView.findViewById(R.id.fvSearchResult);
        View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
        RobotoTextView noConnectionText = (RobotoTextView) incNoConnection.findViewById(R.id.no_connection_text);
        // Values of 0 or below keep the current text, which the overload without arguments relies
        // on by passing -1.
        if(textToShow > 0) noConnectionText.setText(textToShow);
        llLoading.setVisibility(View.GONE);
        fvSearchResult.setVisibility(View.GONE);
        llResults.setVisibility(View.GONE);
        llNoCars.setVisibility(View.GONE);
        incNoConnection.setVisibility(View.VISIBLE);
    }

    private void showNoConnection() {
        showNoConnection(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled only when the fragment is really destroyed, since a
        // retained fragment is not destroyed on rotation.
        mRequestManager.cancelAllRequests();
    }

    /**
     * The footer and mLazyLoading change together; mLazyLoading blocks new page requests until a
     * reply hides the footer.
     */
    private void showLazyLoadingProgress(boolean visible) {
        if(visible) {
            mLazyLoading = true;
            ListView listView = (ListView) mRootView.findViewById(R.id.lvSearchResult);
            listView.addFooterView(mFooterView);
        }
        else {
            ListView listView = (ListView) mRootView.findViewById(R.id.lvSearchResult);
            listView.removeFooterView(mFooterView);
            mLazyLoading = false;
        }
    }

    private void saveCarsChange() {
        Iterator<Serializable> it = mSearchresult.iterator();
        // Starts from the IDs already waiting to be reported as deleted, so new deletions are
        // added to them.
        Set<String> set = mPreferences.getDeletedIds();
        // Runs all inserts and deletes in one transaction; if a step throws, endTransaction runs
        // without setTransactionSuccessful and the changes are rolled back.
        ActiveAndroid.beginTransaction();
        try {
            while(it.hasNext()) {
                Object object = it.next();
                if(object.getClass().equals(SearchResultParams.class)) {
                    SearchResultParams params = (SearchResultParams) object;
                    // A flagged car is saved along with one CarImage per image URL, each linked to
                    // the saved car.
                    if(params.isCarPark()) {
                        Car car = new Car(params);
                        car.save();
                        Iterator<String> itImage = params.getImage().iterator();
                        while(itImage.hasNext()) {
                            String url = itImage.next();
                            CarImage image = new CarImage(url);
                            image.setCar(car);
                            image.save();
                        }
                    }
                    else if (new Select().from(Car.class).where("CarId = ?", params.getCarID()).executeSingle() != null) {
                        new Delete().from(Car.class).where("CarId = ?", params.getCarID()).execute();
                        set.add(params.getCarID());
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }
        // Stores the updated deleted IDs, refreshes the car park count in the activity and sends
        // the full car park state to the server.
        mPreferences.setDeleteIds(set);
        ((MainActivity) getActivity()).setCarparkCount();
        updateCarPark();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null state with no search in flight means a first creation, OFFLINE means the results
        // are fetched again, and CONTENT means the retained results are only shown again.
        if((mViewState == null && !mSearchPending) || mViewState == ViewState.OFFLINE)
            getResults();
        else if(mViewState == ViewState.CONTENT) {
            // Retained results are shown again, and a footer left over from a lazy load is
            // removed, which also clears mLazyLoading.
            changeVisibility(false);
            showLazyLoadingProgress(false);
        }
    }

    /**
     * Toggles the swiped row in the car park: a stored car is deleted and its ID recorded, any
     * other car is saved with its images; only the first dismissed position is handled.
     */
    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_item_swipe_action, R.string.analytics_search_results_view_label_carpark_swipe);
        Set<String> set = mPreferences.getDeletedIds();
        ActiveAndroid.beginTransaction();
        Lang lang = LangSingleton.getInstance().getLang();
        try {
            int position = reverseSortedPositions[0];
            // A swiped banner changes nothing in the database, but the update is still sent.
            if(mSearchresult.get(position).getClass().equals(SearchResultParams.class)) {
                SearchResultParams param = (SearchResultParams) mSearchresult.get(position);
                if(param.isCarPark()) {
                    new Delete().from(Car.class).where("CarId = ?", param.getCarID()).execute();
                    param.setCarPark(false);
                    if(lang != null) Toast.makeText(getActivity(), lang.getRemovedFromCarPark(), Toast.LENGTH_SHORT).show();
                    else Toast.makeText(getActivity(), getString(R.string.carpark_remove), Toast.LENGTH_SHORT).show();

                    set.add(param.getCarID());
                }
                else {
                    Car car = new Car(param);
                    car.save();
                    Iterator<String> itImage = param.getImage().iterator();
                    while(itImage.hasNext()) {
                        CarImage image = new CarImage(itImage.next());
                        image.setCar(car);
                        image.save();
                    }

                    param.setCarPark(true);
                    if(lang != null) Toast.makeText(getActivity(), lang.getAddedToCarPark(), Toast.LENGTH_SHORT).show();
                    else Toast.makeText(getActivity(), getString(R.string.carpark_add), Toast.LENGTH_SHORT).show();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }
        mPreferences.setDeleteIds(set);
        // Redraws the rows so the changed car park flag is shown.
        mAdapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).setCarparkCount();
        updateCarPark();
    }

    private void getCarCount() {
        // The count request carries the same filters without paging or sort, giving the total that
        // limits lazy loading.
        SelectSearchParamsCount selectSearchParams = new SelectSearchParamsCount();
        selectSearchParams.setSelectParams(new ApiSelectParams(mSelectParams));
        ParametricCountRequest request = new ParametricCountRequest(selectSearchParams);
        mRequestManager.executeRequest(request, this);
    }

    private void setActionBarProgress(boolean visible) {
        if(visible) ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        else ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the action bar spinner that a sort reload may have left on when the screen stops.
        setActionBarProgress(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the car at position for the detail screen, stepping over banners in the direction of
     * travel, and records the fragment and final position for later replies; past the loaded rows
     * it requests the next page and returns null, and the reply then passes the car through
     * setCarDetail.
     */
    public SearchResultParams getCar(CarDetailFragment fragment, int position, boolean isNext) {
        mCarDetailFragment = fragment;
        mCarPosition = position;
        SearchResultParams params = null;
        if(position < mSearchresult.size()) {
            if(mSearchresult.get(position).getClass().equals(SearchResultParams.class)) {
                params = (SearchResultParams) mSearchresult.get(position);
                params.setPosition(position);
            }
            else {
                // A banner is stepped over by calling again with the next or previous index, e.g.
                // if index 2 holds a banner and isNext is true, the car at index 3 is returned.
                if (isNext) params = getCar(fragment, position + 1, true);
                else params = getCar(fragment, position - 1, false);
            }
        }
        else {
            lazyLoadData();
        }
        return params;
    }

    private void updateCarPark() {
        // Sends every stored car ID together with the pending deleted IDs; the deleted set is
        // cleared only after a successful reply.
        List<Car> carsDb = new Select().from(Car.class).execute();
        ArrayList<Car> cars = new ArrayList<>();
        cars.addAll(carsDb);
        CarParkUpdate update = new CarParkUpdate();
        Iterator<Car> it = cars.iterator();
        while(it.hasNext()) {
            Car car = it.next();
            update.addCarID(car.getCarID());
        }
        Set<String> deletedId = mPreferences.getDeletedIds();
        Iterator<String> itDeleted = deletedId.iterator();
        while(itDeleted.hasNext()) {
            update.addDeleteID(itDeleted.next());
        }
        CarUpdateRequest request;
        // Adds the user token when one is stored and sends the request without it otherwise.
        if (mPreferences.getUserToken() != null) {
            request = new CarUpdateRequest(update, mPreferences.getUserToken());
        }
        else request = new CarUpdateRequest(update);

        mRequestManager.executeRequest(request, SearchResultFragment.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen view each time the fragment starts.
        AutoApplication.getInstance().sendView(R.string.analytics_search_results_view);
    }
}
