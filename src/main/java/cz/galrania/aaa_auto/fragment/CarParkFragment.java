/*
 * Shows the user's saved cars from the local ActiveAndroid table, with a sort picker,
 * swipe-to-delete with undo, and promo banners mixed into the list. onCreateView builds the sort
 * list and adapters, then loadData reads the table and starts a sync. The sync sends local IDs,
 * server IDs and queued deletions as a CarUpdateRequest. When it returns IDs, a
 * ParametricSearchRequest fetches those cars, updateCars rewrites the table, and refillData
 * redraws the list. mCars holds both Car and BannerLocation rows, so position-based code checks
 * the exact class before casting.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.adapter.CarParkAdapter;
import cz.galrania.aaa_auto.adapter.CarParkSwipeDismissAdapter;
import cz.galrania.aaa_auto.adapter.SortAdapter;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.CarUpdateRequest;
import cz.galrania.aaa_auto.client.request.ParametricSearchRequest;
import cz.galrania.aaa_auto.client.response.CarUpdateResponse;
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
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.SelectSearchParams;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.RobotoTextView;
import cz.galrania.aaa_auto.widget.UndoBarController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CarParkFragment extends TaskFragment implements OnDismissCallback,
        UndoBarController.UndoListener, OnApiCallListener {

    /**
     * Singleton handed out by getInstance and cleared in onDestroy.
     */
    private static Fragment mInstance;
    private static final String TAG = CarParkFragment.class.getName();
    /**
     * ID of the car most recently swiped away; set to null by onUndo and removeCar.
     */
    private String mCarId;
    private final String ACTION_ITEM = "action";
    /**
     * Serves two purposes: setBanners only loads banner rows stored with this position value, and
     * it is also the index where the first banner is inserted.
     */
    private final int POSITION = 2;
    private CarParkSwipeDismissAdapter mSwipeAdapter;
    private View mRootView;
    private CarParkAdapter mAdapter;
    private UndoBarController mUndoBarController;
    private final String CAR_DETAIL = "car_detail";
    private final String CAR_PARK = "car_park";
    private final String CAR_POSITION = "car_position";
    private ArrayList<CarSort> mSortItems = new ArrayList<>();
    private SortAdapter mSortAdapter;
    /**
     * Index into mSortItems, 1 to 6; index 0 is the header copy. getSortString maps it to a column
     * by subtracting one.
     */
    private int mSelectedSort = 1;
    /**
     * Mixes Car and BannerLocation objects; list positions from the ListView index straight into
     * it.
     */
    private ArrayList<Object> mCars = new ArrayList<>();
    private RequestManager mRequestManager = new RequestManager();
    /**
     * Car IDs the server reports for the user's token; checkItem sends them back with the local
     * IDs.
     */
    private ArrayList<String> mCarParkID = new ArrayList<>();
    /**
     * IDs swiped away but not yet deleted from the table; removeCar commits them, onUndo discards
     * them.
     */
    private ArrayList<String> mCarParkIdToRemove = new ArrayList<>();
    /**
     * Set once loadData has filled mCars, so a token-only sync response can call checkItem.
     */
    private boolean mDataLoaded = false;
    private Preferences mPreferences;
    private ArrayList<BannerLocation> mBannerLocations = new ArrayList<>();
    /**
     * Round-robin index into mBannerLocations used by getBanner; it is not reset between
     * setBanners calls.
     */
    private int mPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field values outlive activity recreation, so a rebuilt view finds mSortItems already
        // filled and setSortItems leaves it alone.
        setRetainInstance(true);
    }

    /**
     * Metoda vytvoří fragment
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return view ziskaného fragmentu
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_car_park, container, false);

        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

        final Lang lang = LangSingleton.getInstance().getLang();

        if (lang != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(lang.getCarparkTitle());
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                    getString(R.string.carpark_ab_title));
        }

        // Must exist before loadData, which reads the user token and deleted IDs from it.
        mPreferences = new Preferences(getActivity());

        setView();

        // The adapters must exist before loadData, because loadData calls notifyDataSetChanged on
        // both.
        setAdapter();

        loadData();

        // Created after loadData; only deleteCar and the undo callbacks use it.
        mUndoBarController = new UndoBarController(mRootView.findViewById(R.id.undobar), this);

        return mRootView;
    }

    private void setView() {
        mSortAdapter = new SortAdapter(getActivity(), mSortItems);

        ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);
        lvSort.setAdapter(mSortAdapter);

        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortItemClick(position);
            }
        });

        // Must run before the text is set below, because mSortItems.get(0) throws on an empty
        // list.
        setSortItems();

        RelativeLayout rlSort = (RelativeLayout) mRootView.findViewById(R.id.rlSortButton);
        rlSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category,
                        R.string.analytics_picker_click_action,
                        R.string.analytics_carpark_view_label_sort_click);
                showSort();
            }
        });

        RobotoTextView tvSortText = (RobotoTextView) mRootView.findViewById(R.id.tvSortText);
        tvSortText.setText(mSortItems.get(0).getName());

        ListView lvCars = (ListView) mRootView.findViewById(R.id.lvCarPark);
        lvCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Exact class comparison tells cars from banners; a car opens its detail with its
                // list position and a car-park flag, a banner opens its action.
                if (mCars.get(position).getClass().equals(Car.class)) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category,
                            R.string.analytics_list_item_click_action,
                            R.string.analytics_carpark_view_label_car_click);

                    MainActivity activity = (MainActivity) getActivity();
                    HashMap<String, Serializable> params = new HashMap<>();
                    params.put(CAR_DETAIL, new SearchResultParams((Car) mCars.get(position)));
                    params.put(CAR_POSITION, position);
                    params.put(CAR_PARK, true);
                    activity.showFragment(new CarDetailFragment(), true, params);
                } else {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category,
                            R.string.analytics_banner_click_action,
                            R.string.analytics_carpark_view_label_banner_click);

                    MainActivity activity = (MainActivity) getActivity();
                    HashMap<String, Serializable> params = new HashMap<>();
                    params.put(ACTION_ITEM, ((BannerLocation) mCars.get(position)).getAction());
                    activity.showFragment(new ActionDetailFragment(), true, params);
                }
            }
        });
    }

    /**
     * Row 0 is the header showing the current choice, so tapping it only closes the picker.
     */
    private void sortItemClick(int position) {
        if (position == 0) {
            hideSort();
        } else {
            mSelectedSort = position;
            // Reloads with the new order before the header row is swapped, since loadData reads
            // only mSelectedSort.
            loadData();
            mSortAdapter.setSelectedPosition(position);

            CarSort item = mSortItems.get(position);

            // Replaces the header with a copy of the chosen option; the options stay at 1 to 6, so
            // position still points at the same item for the text below.
            mSortItems.remove(0);
            mSortItems.add(0, item);

            mSortAdapter.notifyDataSetChanged();

            RobotoTextView tvSortText = (RobotoTextView) mRootView.findViewById(R.id.tvSortText);
            tvSortText.setText(mSortItems.get(position).getName());

            hideSort();
        }
    }

    /**
     * Swaps between the result panel and the sort list; showSort does the reverse.
     */
    private void hideSort() {
        LinearLayout llSearchResult = (LinearLayout) mRootView.findViewById(R.id.llCarPark);
        ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);

        llSearchResult.setVisibility(View.VISIBLE);
        lvSort.setVisibility(View.GONE);
    }

    private void showSort() {
        LinearLayout llSearchResult = (LinearLayout) mRootView.findViewById(R.id.llCarPark);
        ListView lvSort = (ListView) mRootView.findViewById(R.id.lvSort);

        lvSort.setVisibility(View.VISIBLE);
        llSearchResult.setVisibility(View.GONE);
    }

    private void setSortItems() {
        if (mSortItems.isEmpty()) {
            String[] arraySort;

            Lang lang = LangSingleton.getInstance().getLang();

            // Localized labels come from the downloaded Lang when present, otherwise from the
            // string array resource; the order must match the cases in getSortString.
            if (lang != null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(lang.getSearchSortMaxPrice());
                list.add(lang.getSearchSortMinPrice());
                list.add(lang.getSearchSortYear());
                list.add(lang.getSearchSortMileage());
                list.add(lang.getSearchSortPerformance());
                list.add(lang.getSearchSortCash());

                String[] array = new String[list.size()];

                arraySort = list.toArray(array);
            } else {
                Resources res = getResources();
                arraySort = res.getStringArray(R.array.search_sort_array);
            }

            int i = 0;

            ArrayList<CarSort> sort = new ArrayList<>();
            for (String item : arraySort) {
                // CarSort IDs run 0 to 5 in label order, so six labels give IDs 0 to 5 at list
                // positions 1 to 6.
                sort.add(new CarSort(i++, item));
            }

            mSortItems.addAll(sort);

            // The header is a copy of option mSelectedSort - 1. With the default of 1 that is the
            // first option, so six options give seven rows.
            mSortItems.add(0, sort.get(mSelectedSort - 1));

            mSortAdapter.setSelectedPosition(mSelectedSort);
            mSortAdapter.notifyDataSetChanged();

            RobotoTextView tvSortText = (RobotoTextView) mRootView.findViewById(R.id.tvSortText);
            tvSortText.setText(mSortItems.get(0).getName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items the activity added, so this screen shows no menu items of its own.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lazily creates one shared instance; onDestroy releases it only when the activity finishes.
     */
    public static Fragment getInstance() {
        if (mInstance == null) {
            mInstance = new CarParkFragment();
        }

        return mInstance;
    }

    private void setAdapter() {
        mAdapter = new CarParkAdapter(getActivity(), mCars);

        // Wraps the plain adapter so swipes reach onDismiss; the ListView uses the wrapper, yet
        // both are notified after changes.
        mSwipeAdapter = new CarParkSwipeDismissAdapter(mAdapter, this);

        ListView lvCars = (ListView) mRootView.findViewById(R.id.lvCarPark);
        mSwipeAdapter.setAbsListView(lvCars);

        lvCars.setAdapter(mSwipeAdapter);
    }

    /**
     * Hides the loading panel and shows either the list or the empty state. Banners are added only
     * when there are at least three cars, so an empty mCars means no cars.
     */
    private void changeVisibility() {
        LinearLayout llLoading = (LinearLayout) mRootView.findViewById(R.id.llLoading);
        LinearLayout llCars = (LinearLayout) mRootView.findViewById(R.id.llCarPark);
        LinearLayout llNoCars = (LinearLayout) mRootView.findViewById(R.id.llNoCars);
        ListView lvCars = (ListView) mRootView.findViewById(R.id.lvCarPark);

        llLoading.setVisibility(View.GONE);

        if (mCars.isEmpty()) {
            llNoCars.setVisibility(View.VISIBLE);
            llCars.setVisibility(View.GONE);
        } else {
            lvCars.setVisibility(View.VISIBLE);
            llCars.setVisibility(View.VISIBLE);
            llNoCars.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // With a token, a sync is first sent without a CarParkUpdate so the server reports the IDs
        // it holds; its answer refills mCarParkID.
        if (mPreferences.getUserToken() != null) {
            CarUpdateRequest request = new CarUpdateRequest(mPreferences.getUserToken());
            mRequestManager.executeRequest(request, this);
        }

        mCars.clear();
        String sort = getSortString();

        // Reads only cars, so banners are missing until refillData runs setBanners.
        @SuppressWarnings("unchecked") List<Car> cars = new Select().from(Car.class)
                .orderBy(sort)
                .execute();

        mCars.addAll(cars);

        mAdapter.notifyDataSetChanged();
        mSwipeAdapter.notifyDataSetChanged();

        mDataLoaded = true;

        // Right after the token-only request starts it is usually still running, so checkItem
        // waits for its answer. Without a token, a non-empty table is synced at once and an empty
        // one is just shown.
        if (mPreferences.getUserToken() != null &&
                !mRequestManager.hasRunningRequest(CarUpdateRequest.class)) {
            checkItem();
        } else if (mPreferences.getUserToken() == null && !mCars.isEmpty()) {
            checkItem();
        } else if (mPreferences.getUserToken() == null && mCars.isEmpty()) {
            refillData();
        }
    }

    /**
     * Sends a union of local car IDs, server IDs and stored deletions, deduplicated, so the server
     * can return the IDs to keep; the token is added only when present.
     */
    private void checkItem() {
        CarParkUpdate carParkUpdate = new CarParkUpdate();

        for (Object object : mCars) {
            if (object.getClass().equals(Car.class)) {
                Car car = (Car) object;
                carParkUpdate.addCarID(car.getCarID());
            }
        }

        for (String carIds : mCarParkID) {
            carParkUpdate.addCarID(carIds);
        }

        Set<String> deletedID = mPreferences.getDeletedIds();
        // Null and empty entries are skipped so blank IDs are never sent as deletions.
        for (String id : deletedID) {
            if (id != null && id.length() > 0) {
                carParkUpdate.addDeleteID(id);
            }
        }

        carParkUpdate.removeDuplicity();

        CarUpdateRequest request;

        if (mPreferences.getUserToken() != null) {
            request = new CarUpdateRequest(carParkUpdate, mPreferences.getUserToken());
        } else {
            request = new CarUpdateRequest(carParkUpdate);
        }

        mRequestManager.executeRequest(request, this);
    }

    private String getSortString() {
        String sort;

        // Example: mSelectedSort 3 gives case 2, "Year DESC". Out-of-range values fall back to the
        // highest price first.
        switch (mSelectedSort - 1) {
            case 0:
                sort = "PrimaryPrice DESC";
                break;
            case 1:
                sort = "PrimaryPrice ASC";
                break;
            case 2:
                sort = "Year DESC";
                break;
            case 3:
                sort = "Mileage ASC";
                break;
            case 4:
                sort = "Performance DESC";
                break;
            case 5:
                sort = "Price DESC";
                break;
            default:
                sort = "PrimaryPrice DESC";
                break;
        }

        return sort;
    }

    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category,
                R.string.analytics_item_swipe_action,
                R.string.analytics_carpark_view_label_delete_car_swipe);

        // Positions come highest first, so removing a later row does not shift the indices of rows
        // still to be removed.
        for (int position : reverseSortedPositions) {
            deleteCar(position);
        }
    }

    private void deleteCar(int position) {
        // Any undo bar still showing is hidden first, so only one pending message is displayed at
        // a time.
        mUndoBarController.hideUndoBar(true);

        // The row stays in the database here; only the list and mCarParkID lose it, which is what
        // lets onUndo bring it back.
        Car car = (Car) mCars.get(position);
        mCarId = car.getCarID();

        mCars.remove(position);

        // Removes only the first case-insensitive match from the server ID list.
        for (int i = 0; i < mCarParkID.size(); i++) {
            if (mCarParkID.get(i).equalsIgnoreCase(mCarId)) {
                mCarParkID.remove(i);
                break;
            }
        }

        // Banners are rebuilt because removing a car shifts positions and can change the banner
        // count.
        setBanners();

        mAdapter.notifyDataSetChanged();

        changeVisibility();

        String message;
        Lang lang = LangSingleton.getInstance().getLang();

        if (lang != null) {
            message = lang.getRemovedFromCarPark();
        } else {
            message = getString(R.string.undobar_message);
        }

        mUndoBarController.showUndoBar(false, message, null);

        Log.d(TAG, "deleteCar() called with: position = [" + position + "]" + " mCarId: " + mCarId);
        // Queued for removeCar, which runs when the undo bar hides or the fragment stops.
        mCarParkIdToRemove.add(mCarId);

        ((MainActivity) getActivity()).setCarparkCount();
    }

    /**
     * Clearing the queue keeps the car in the table, and loadData rebuilds the list and server IDs
     * from scratch.
     */
    @Override
    public void onUndo(Parcelable token) {
        mCarId = null;
        mCarParkIdToRemove.clear();
        loadData();
    }

    @Override
    public void onHide() {
        removeCar();
    }

    /**
     * Runs when the undo bar hides and in onStop. The IDs must be stored in preferences before
     * checkItem, because checkItem reads the deleted set from there. The queue is cleared
     * afterwards so the same IDs are not deleted again; the stored set is cleared once the server
     * answers the sync, so a failed sync sends them again next time. With none queued nothing
     * is sent: the answer to such a sync from onStop waits while the list is on the back stack and
     * on return would write back a car removed from its detail meanwhile.
     */
    private void removeCar() {
        if (mCarParkIdToRemove.isEmpty()) {
            return;
        }
        Set<String> list = mPreferences.getDeletedIds();

        for (String up : mCarParkIdToRemove) {
            list.add(up);

            // This is where the swiped car is actually deleted from the table.
            new Delete().from(Car.class).where("CarId = ?", up).execute();

            mCarId = null;

            // instanceof is false for a null activity, so the count update is skipped when none is
            // attached.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setCarparkCount();
            }
        }

        mPreferences.setDeleteIds(list);
        checkItem();
        mCarParkIdToRemove.clear();
    }

    @Override
    public void onStop() {
        super.onStop();

        removeCar();
    }

    /**
     * Returns the car at position, or the nearest car in the given direction, skipping banners
     * recursively. Example: for car, car, banner, car, getCar(2, true) returns the car at 3 with
     * position 3. Returns null past the end.
     */
    public SearchResultParams getCar(int position, boolean next) {
        SearchResultParams result = null;

        if (position < mCars.size()) {
            if (mCars.get(position).getClass().equals(Car.class)) {
                result = new SearchResultParams((Car) mCars.get(position));
                result.setPosition(position);
            } else {
                if (next) {
                    result = getCar((position + 1), true);
                } else {
                    result = getCar((position - 1), false);
                }
            }
        }

        return result;
    }

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus responseStatus,
                                 final Response response) {
        // The handling is passed to runTaskCallback rather than run directly on the network
        // callback.
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Dispatch is by request class: sync answers versus car data answers.
                if (call.getRequest().getClass().equals(CarUpdateRequest.class)) {
                    CarUpdateResponse resp = (CarUpdateResponse) response;

                    ((MainActivity) getActivity()).setCarparkCount();

                    // Requests carrying a CarParkUpdate come from checkItem; the other branch
                    // handles the token-only request that loadData sends.
                    if (call.getRequest().getContent() != null) {
                        if (resp.getCarIds().getResults().isEmpty()) {
                            changeVisibility();
                            // The stored deletions are cleared only after the server has answered
                            // a sync that included them.
                            mPreferences.setDeleteIds(new HashSet<String>());
                        } else {
                            mPreferences.setDeleteIds(new HashSet<String>());
                            // The server returns the IDs to keep; their full data is fetched next
                            // and replaces the table.
                            getCarsUpdate(resp.getCarIds().getResults());
                        }
                    } else {
                        mCarParkID.clear();
                        mCarParkID.addAll(resp.getCarIds().getResults());

                        // checkItem runs only if loadData has already filled mCars, so the sync
                        // covers local cars as well.
                        if(mDataLoaded) {
                            checkItem();
                            changeVisibility();
                        }
                    }
                } else if (call.getRequest().getClass().equals(ParametricSearchRequest.class)) {
                    ParametricSearchResponse resp = (ParametricSearchResponse) response;
                    updateCars(resp.getSearchResults().getParams());
                }

                // Marks the call finished so hasRunningRequest in loadData no longer sees it.
                mRequestManager.finishRequest(call);
            }
        });
    }

    /**
     * Replaces every stored car inside one transaction. If saving throws, endTransaction runs
     * without the success mark and the old rows remain.
     */
    private void updateCars(ArrayList<SearchResultParams> params) {
        Iterator<SearchResultParams> it = params.iterator();

        ActiveAndroid.beginTransaction();

        try {
            new Delete().from(Car.class).execute();

            while (it.hasNext()) {
                SearchResultParams result = it.next();

                Car car = new Car(result);
                // The car is saved before its images so each CarImage can point at a stored row.
                car.save();

                Iterator<String> url = result.getImage().iterator();

                while (url.hasNext()) {
                    String imageUrl = url.next();
                    CarImage image = new CarImage(imageUrl);
                    image.setCar(car);
                    image.save();
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        refillData();

        ((MainActivity) getActivity()).setCarparkCount();
    }

    private void getCarsUpdate(ArrayList<String> carIds) {
        SelectSearchParams param = new SelectSearchParams();
        ApiSelectParams selectParams = new ApiSelectParams();
        selectParams.setCarIds(carIds);
        param.setSelectParams(selectParams);
        // Take is set to the number of IDs so a single page returns every requested car.
        param.setTake(carIds.size());

        ParametricSearchRequest request = new ParametricSearchRequest(param);
        mRequestManager.executeRequest(request, this);
    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus responseStatus,
                              boolean isErrorResponse) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // On any failure the list shows the table as it stands, banners included.
                refillData();
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so no answer arrives for a destroyed fragment.
        mRequestManager.cancelAllRequests();
        // On a configuration change the retained instance stays the singleton; it is dropped only
        // when the activity itself finishes.
        if (mInstance == this && getActivity().isFinishing()) {
            mInstance = null;
        }
    }

    /**
     * Unlike loadData, this starts no request, adds banners and updates the empty or list state.
     */
    private void refillData() {
        mCars.clear();
        String sort = getSortString();

        @SuppressWarnings("unchecked") List<Car> cars = new Select().from(Car.class)
                .orderBy(sort)
                .execute();

        mCars.addAll(cars);

        setBanners();

        mAdapter.notifyDataSetChanged();
        changeVisibility();
        mSwipeAdapter.notifyDataSetChanged();
    }

    /**
     * Banners are first removed so repeated calls do not stack them. Each location is entered once
     * per point of priority, so priority 3 is picked three times as often as priority 1, and
     * priority 0 never.
     */
    private void setBanners() {
        removeBanners();
        mBannerLocations.clear();

        List<BannerLocationDb> banners = new Select()
                .from(BannerLocationDb.class)
                .where("position == " + POSITION)
                .execute();

        Iterator<BannerLocationDb> it = banners.iterator();

        ArrayList<BannerLocationDb> bannersList = new ArrayList<>();

        while (it.hasNext()) {
            BannerLocationDb location = it.next();

            for(int i = 0; i < location.getPriority(); i++) {
                bannersList.add(location);
            }
        }

        Random random = new Random();

        if (!bannersList.isEmpty()) {
            // Integer division: 7 cars give 2 picks, fewer than 3 cars give none.
            int size = mCars.size() / 3;

            for (int i = 0; i < size; i++) {
                int y = random.nextInt(bannersList.size());

                BannerLocationDb location = bannersList.get(y);

                BannerLocation banner = new BannerLocation(location);
                banner.setAction(new Action(location.getAction()));
                mBannerLocations.add(banner);
            }
        }

        if (!mBannerLocations.isEmpty()) {
            int position = 0;

            // The loop bound grows as banners are inserted. With seven cars, the first banner goes
            // at index 2 after two cars, the next at index 8 after five more, giving c0 c1 B c2 to
            // c6 B.
            for (int i = 0; i < mCars.size(); i++) {
                position++;

                if (i == 1) {
                    mCars.add(POSITION, getBanner());
                    position = 0;
                }

                if (position == 6) {
                    mCars.add(i + 1, getBanner());
                    position = 0;
                }
            }
        }
    }

    private void removeBanners() {
        // Walks backwards so removing an item does not skip the one after it.
        for (int i = mCars.size() - 1; i >= 0; i--) {
            if (mCars.get(i).getClass().equals(BannerLocation.class)) {
                mCars.remove(i);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hands out banners in rotation, wrapping to the first one after the last, so more rows than
     * picks can reuse banners.
     */
    private BannerLocation getBanner() {
        BannerLocation banner;

        if (mBannerLocations.size() > mPosition) {
            banner = mBannerLocations.get(mPosition++);
        } else {
            mPosition = 0;
            banner = mBannerLocations.get(mPosition++);
        }

        return banner;
    }

    @Override
    public void onStart() {
        super.onStart();
        AutoApplication.getInstance().sendView(R.string.analytics_carpark_view);
    }

}
