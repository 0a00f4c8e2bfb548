/*
 * Shows the cars stored in the local Car table side by side, one column per car. The columns hold
 * fixed rows (brand, model, leasing and cash price, year, mileage, engine, gearbox, coachwork,
 * fuel) plus one row for every feature id found on any car. When the view is built, loadData syncs
 * the car park with the server: a CarUpdateRequest exchanges car IDs, a ParametricSearchRequest
 * fetches their details, updateCars rewrites the Car table, and refillData reads it back sorted
 * and rebuilds every column. Selection lives in mSelectedPosition for the fixed rows and in a view
 * tag for feature rows, and each redraw runs unselectAllItems, selectCarValues and
 * selectParameters in that order. Ordering mode shows arrows that swap neighbouring cars and
 * redraw, and the top and bottom horizontal scroll views copy each other's position.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.CarUpdateRequest;
import cz.galrania.aaa_auto.client.request.ParametricSearchRequest;
import cz.galrania.aaa_auto.client.response.CarUpdateResponse;
import cz.galrania.aaa_auto.client.response.ParametricSearchResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.ApiSelectParams;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.CarImage;
import cz.galrania.aaa_auto.entity.CarParkUpdate;
import cz.galrania.aaa_auto.entity.FeaturesCompare;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.SelectSearchParams;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.view.ObservableHotizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own listener for API results and for scroll changes of both horizontal content
 * views.
 */
public class CompareCarLargeFragment extends TaskFragment implements OnApiCallListener, ObservableHotizontalScrollView.HotizontalScrollViewListener {

    /**
     * Step in dp between highlight-space positions; with SPACE_START it gives the top margin of
     * the space added under a clicked feature row: for tag 2, 392 + 49 * 2 = 490 dp.
     */
    private static final int SPACE_MARGIN = 49;
    private static final int SPACE_START = 392;
    /**
     * Child index in flBottomContent where a feature click inserts its highlight space, and where
     * unselectAllItems looks for it to remove it.
     */
    private static final int SPACE_INDEX = 8;
    /**
     * Start in dp of the first feature divider; divider i sits at 440 + 49 * i dp, so the fourth
     * (i = 3) sits at 587 dp.
     */
    private static final int DIVIDER_START = 440;
    private static final int DIVIDER_MARGIN = 49;
    /**
     * Shared instance handed out by getInstance; onDestroy clears it only when it is this fragment
     * and the activity is finishing.
     */
    private static Fragment mInstance;
    /**
     * One-based sort choice; getSortString subtracts one, so the value 1 selects "PrimaryPrice
     * DESC". No method in this class reassigns it.
     */
    private int mSelectedSort = 1;
    /**
     * Cars in column order. refillData fills it from the database, the arrow buttons reorder it,
     * and checkItem sends its IDs to the server.
     */
    private ArrayList<Car> mCompareCars = new ArrayList<>();
    private Menu mMenu;
    /**
     * Tracks running calls. loadData asks it whether a CarUpdateRequest is still running, each
     * callback finishes its call through it, and onDestroy cancels whatever is left.
     */
    private RequestManager mRequestManager = new RequestManager();
    private Preferences mPreferences;
    /**
     * Car IDs the server returned for the token-only request; checkItem merges them with the local
     * cars before the update is sent.
     */
    private ArrayList<String> mCarParkID = new ArrayList<>();
    /**
     * Set by loadData right after the token-only request starts; a response arriving after that
     * goes on to checkItem.
     */
    private boolean mDataLoaded = false;

    /**
     * Both views report to onScrollChanged, which copies one view's position to the other so the
     * car columns stay aligned.
     */
    private ObservableHotizontalScrollView mHsvTopContent = null;
    private ObservableHotizontalScrollView mHsvBottomContent = null;

    /**
     * True while cars are being reordered; it picks which menu items show and whether setCars
     * draws the move arrows.
     */
    private boolean mIsOrdering = false;
    /**
     * Text appended to both prices; it stays empty when no Stock row matches the stored market.
     */
    private String mCurrency = "";
    /**
     * Selected fixed row: 0 brand, 1 model, 2 leasing price, 3 cash price, 4 year, 5 mileage, 6
     * engine, 7 gearbox, 8 coachwork, 9 fuel, or -1 for none.
     */
    private int mSelectedPosition = -1;
    /**
     * Union of every car's features, id to capitalized name. setCars walks its keys and
     * setParameters its values, so the two stay row-aligned only while the map is not changed
     * between the two calls.
     */
    private HashMap<String, String> mFeatures = new HashMap<>();
    private View mRootView;

    public CompareCarLargeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, with its lists and flags, is kept when the activity is recreated; only the
        // views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every later lookup goes through mRootView, so it must be inflated before setView and
        // loadData run.
        mRootView = inflater.inflate(R.layout.fragment_compare_car_large, container, false);
        setHasOptionsMenu(true);

        ((CarListDetailLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        Lang lang = LangSingleton.getInstance().getLang();

        // Without a loaded language the title falls back to the bundled string resource.
        if (lang != null) {
            ((CarListDetailLargeActivity) getActivity()).getSupportActionBar().setTitle(lang.getCarparkTitle());
        } else {
            ((CarListDetailLargeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.carpark_ab_title));
        }

        // loadData reads the user token from mPreferences, so it must be set before loadData runs.
        mPreferences = new Preferences(getActivity());
        setCurrency();
        // setView must run before loadData, because loadData can reach refillData, which redraws
        // views that setView looked up.
        setView();
        loadData();

        return mRootView;
    }

    /**
     * Sets the localized row titles when a language is loaded, hooks both scroll views to this
     * fragment, and gives each fixed row a click handler that selects it or clears the selection.
     */
    private void setView() {
        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            TextView tvBrandTitle = (TextView) mRootView.findViewById(R.id.tvBrandTitle);
            TextView tvModelTitle = (TextView) mRootView.findViewById(R.id.tvModelTitle);
            TextView tvLeasingPriceTitle = (TextView) mRootView.findViewById(R.id.tvLeasingPriceTitle);
            TextView tvCashPriceTitle = (TextView) mRootView.findViewById(R.id.tvCashPriceTitle);
            TextView tvYearTitle = (TextView) mRootView.findViewById(R.id.tvYearTitle);
            TextView tvMileageTitle = (TextView) mRootView.findViewById(R.id.tvMileageTitle);
            TextView tvEngineTitle = (TextView) mRootView.findViewById(R.id.tvEngineTitle);
            TextView tvGearboxTitle = (TextView) mRootView.findViewById(R.id.tvGearboxTitle);
            TextView tvCoachworkTitle = (TextView) mRootView.findViewById(R.id.tvCoachworkTitle);
            TextView tvFuelTitle = (TextView) mRootView.findViewById(R.id.tvFuelTitle);

            tvBrandTitle.setText(lang.getCompareBrand());
            tvModelTitle.setText(lang.getCompareModel());
            tvLeasingPriceTitle.setText(lang.getCompareLeasingPrice());
            tvCashPriceTitle.setText(lang.getCompareCashPrice());
            tvYearTitle.setText(lang.getCompareYear());
            tvMileageTitle.setText(lang.getCompareMileage());
            tvEngineTitle.setText(lang.getCompareEngine());
            tvGearboxTitle.setText(lang.getCompareGearbox());
            tvCoachworkTitle.setText(lang.getCompareCoachwork());
            tvFuelTitle.setText(lang.getCompareFuel());
        }

        // Each scroll view reports its movement back here, to onScrollChanged.
        mHsvTopContent = (ObservableHotizontalScrollView) mRootView.findViewById(R.id.hsvTopContent);
        mHsvTopContent.setScrollViewListener(this);
        mHsvBottomContent = (ObservableHotizontalScrollView) mRootView.findViewById(R.id.hsvBottomContent);
        mHsvBottomContent.setScrollViewListener(this);

        LinearLayout llBrandLayout = (LinearLayout) mRootView.findViewById(R.id.llBrandLayout);
        // Clicking the selected row again clears the selection: 0 becomes -1, while any other
        // value becomes 0. The three calls then repaint the highlight from scratch.
        llBrandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 0) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 0;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llModelLayout = (LinearLayout) mRootView.findViewById(R.id.llModelLayout);
        // Position 1 marks the model cells, which sit in the top views, as selectCarValues shows.
        llModelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 1) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 1;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llLeasingPriceLayout = (LinearLayout) mRootView.findViewById(R.id.llLeasingPriceLayout);
        // Positions 2 to 9 mark cells in the bottom views; this row uses 2.
        llLeasingPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 2) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 2;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llCashPriceLayout = (LinearLayout) mRootView.findViewById(R.id.llCashPriceLayout);
        // Same toggle, for the cash price at position 3.
        llCashPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 3) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 3;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llYearLayout = (LinearLayout) mRootView.findViewById(R.id.llYearLayout);
        // Same toggle, for the year at position 4.
        llYearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 4) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 4;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llMileageLayout = (LinearLayout) mRootView.findViewById(R.id.llMileageLayout);
        // Same toggle, for the mileage at position 5.
        llMileageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 5) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 5;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llEngineLayout = (LinearLayout) mRootView.findViewById(R.id.llEngineLayout);
        // Same toggle, for the engine at position 6.
        llEngineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 6) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 6;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llGearboxLayout = (LinearLayout) mRootView.findViewById(R.id.llGearboxLayout);
        // Same toggle, for the gearbox at position 7.
        llGearboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 7) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 7;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llCoachworkLayout = (LinearLayout) mRootView.findViewById(R.id.llCoachworkLayout);
        // Same toggle, for the coachwork at position 8.
        llCoachworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 8) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 8;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });

        LinearLayout llFuelLayout = (LinearLayout) mRootView.findViewById(R.id.llFuelLayout);
        // Same toggle, for the fuel at position 9, the last fixed row.
        llFuelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 9) {
                    mSelectedPosition = -1;
                } else {
                    mSelectedPosition = 9;
                }

                unselectAllItems(null);
                selectCarValues();
                selectParameters();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Removes any items already in the menu, so only this fragment's compare items remain.
            menu.clear();
        }

        inflater.inflate(R.menu.menu_compare_large, menu);
        // Kept so setActionbar can switch item visibility later, when ordering mode toggles.
        mMenu = menu;
        setActionbar();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing until the menu exists. In ordering mode only the done item shows; otherwise
     * detail and order show and done is hidden. Titles are replaced only when a language is
     * loaded.
     */
    private void setActionbar() {
        if (mMenu != null) {
            MenuItem detailItem = mMenu.findItem(R.id.action_detail);
            if (detailItem != null) {

                if (mIsOrdering) {
                    mMenu.findItem(R.id.action_detail).setVisible(false);
                    mMenu.findItem(R.id.action_order).setVisible(false);
                    mMenu.findItem(R.id.action_order_done).setVisible(true);
                } else {
                    mMenu.findItem(R.id.action_detail).setVisible(true);
                    mMenu.findItem(R.id.action_order).setVisible(true);
                    mMenu.findItem(R.id.action_order_done).setVisible(false);
                }

                Lang lang = LangSingleton.getInstance().getLang();
                if (lang != null) {
                    mMenu.findItem(R.id.action_detail).setTitle(lang.getCompareMenuDetail());
                    mMenu.findItem(R.id.action_order).setTitle(lang.getCompareMove());
                    mMenu.findItem(R.id.action_order_done).setTitle(lang.getCompareMenuDone());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_detail:
                ((CarListDetailLargeActivity) getActivity()).showCarDetail();
                break;

            case R.id.action_order:
                // Both the order and the done item flip the flag, so done leaves ordering mode.
                // setCars then redraws the columns with or without the arrows.
                mIsOrdering = (mIsOrdering ? false : true);
                setActionbar();
                setCars();
                break;
            case R.id.action_order_done:
                mIsOrdering = (mIsOrdering ? false : true);
                setActionbar();
                setCars();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the shared instance on first use and returns the same object until onDestroy clears
     * it.
     */
    public static Fragment getInstance() {
        if (mInstance == null) {
            mInstance = new CompareCarLargeFragment();
        }

        return mInstance;
    }

    /**
     * Starts the sync. With a token, a token-only request first fetches the server's car IDs. If
     * it is still running, nothing more happens here, and its response calls checkItem because
     * mDataLoaded is true by then. With a token and no running request, or without a token but
     * with cars kept in the retained instance, checkItem runs at once. Without a token and with no
     * cars in memory, the columns are simply built from the database.
     */
    private void loadData() {
        if (mPreferences.getUserToken() != null) {
            CarUpdateRequest request = new CarUpdateRequest(mPreferences.getUserToken());
            mRequestManager.executeRequest(request, this);
        }

        // Must be set before the response arrives, or the token-only response would store the IDs
        // without starting checkItem.
        mDataLoaded = true;
        if (mPreferences.getUserToken() != null && !mRequestManager.hasRunningRequest(CarUpdateRequest.class)) {
            checkItem();
        } else if (mPreferences.getUserToken() == null && !mCompareCars.isEmpty()) {
            checkItem();
        } else if (mPreferences.getUserToken() == null && mCompareCars.isEmpty()) {
            refillData();
        }
    }

    /**
     * Maps mSelectedSort to an ORDER BY clause for the ActiveAndroid query. For example, 3 gives
     * case 2, "Year DESC". Any value outside 1 to 6 falls back to "PrimaryPrice DESC".
     */
    private String getSortString() {
        String s = "";
        switch (mSelectedSort - 1) {
            case 0:
                s = "PrimaryPrice DESC";
                break;

            case 1:
                s = "PrimaryPrice ASC";
                break;
            case 2:
                s = "Year DESC";
                break;
            case 3:
                s = "Mileage ASC";
                break;
            case 4:
                s = "Performance DESC";
                break;
            case 5:
                s = "Price DESC";
                break;
            default:
                s = "PrimaryPrice DESC";
                break;
        }

        return s;
    }

    /**
     * Builds one CarParkUpdate from the cars in memory, the IDs from the server and the stored
     * deleted IDs, skipping null or empty ones. removeDuplicity runs on it before it is sent. The
     * request carries the token only when one exists. Because this request has content, its
     * response takes the first branch in onApiCallRespond.
     */
    private void checkItem() {
        CarParkUpdate carParkUpdate = new CarParkUpdate();

        for (Car car : mCompareCars) {
            carParkUpdate.addCarID(car.getCarID());
        }

        for (String carId : mCarParkID) {
            carParkUpdate.addCarID(carId);
        }

        Set<String> deletedIds = mPreferences.getDeletedIds();

        for (String id : deletedIds) {
            if (id != null && id.length() > 0) {
                carParkUpdate.addDeleteID(id);
            }
        }

        carParkUpdate.removeDuplicity();
        CarUpdateRequest request = null;
        if (mPreferences.getUserToken() != null) {
            request = new CarUpdateRequest(carParkUpdate, mPreferences.getUserToken());
        } else {
            request = new CarUpdateRequest(carParkUpdate);
        }

        mRequestManager.executeRequest(request, this);
    }

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        // The result handling runs inside runTaskCallback, from the TaskFragment base class.
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Matches the exact request class, so a subclass of either request would match
                // neither branch.
                if (call.getRequest().getClass().equals(CarUpdateRequest.class)) {
                    CarUpdateResponse resp = (CarUpdateResponse) response;

                    // Content marks the request built by checkItem; the token-only request from
                    // loadData has none.
                    if (call.getRequest().getContent() != null) {
                        // The server has applied the deleted IDs sent with the content, so they
                        // are cleared whatever the result; they are sent again only if no answer
                        // arrives. An empty result starts no search, so the stored cars are
                        // cleared and the list is refilled here.
                        mPreferences.setDeleteIds(new HashSet<String>());
                        // For example, three IDs back lead to one search with take 3. No IDs means
                        // an empty list, which leaves the Car table empty.
                        if (!resp.getCarIds().getResults().isEmpty()) {
                            getCarsUpdate(resp.getCarIds().getResults());
                        } else {
                            updateCars(new ArrayList<SearchResultParams>());
                        }
                    } else {
                        // Replaces, not appends, so IDs the server no longer lists are dropped
                        // from the next update.
                        mCarParkID.clear();
                        mCarParkID.addAll(resp.getCarIds().getResults());
                        if (mDataLoaded) {
                            checkItem();
                        }
                    }
                } else if (call.getRequest().getClass().equals(ParametricSearchRequest.class)) {
                    ParametricSearchResponse resp = (ParametricSearchResponse) response;

                    // The search results replace the whole Car table.
                    updateCars(resp.getSearchResults().getParams());
                }

                // Called after the handling, so hasRunningRequest still reports this call while
                // the result is being processed.
                mRequestManager.finishRequest(call);
            }
        });
    }

    /**
     * Replaces every stored car with the search results inside one transaction, saving each car
     * before its images and features so they can point to it. If anything throws before
     * setTransactionSuccessful, endTransaction in the finally block rolls the whole batch back and
     * the old cars remain.
     */
    private void updateCars(ArrayList<SearchResultParams> list) {
        Iterator<SearchResultParams> i = list.iterator();

        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Car.class).execute();
            while (i.hasNext()) {
                SearchResultParams param = i.next();
                Car car = new Car(param);
                car.save();

                // Each image URL becomes a CarImage row tied to the car saved just above.
                Iterator<String> j = param.getImage().iterator();
                while (j.hasNext()) {
                    String url = j.next();
                    CarImage image = new CarImage(url);
                    image.setCar(car);
                    image.save();
                }

                // The delete above took the features with the cars, so they are saved again.
                for (FeaturesCompare feature : param.getFeaturesCompare()) {
                    FeaturesCompare saved = new FeaturesCompare(feature);
                    saved.setCar(car);
                    saved.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Reads only after the transaction has ended, so the columns show the committed rows; the
        // activity then refreshes its car count.
        refillData();
        ((CarListDetailLargeActivity) getActivity()).setCarparkCount();
    }

    /**
     * Asks the search API for exactly the given IDs, with take set to the number of IDs so every
     * car comes back in one page. Five IDs, for example, give take 5.
     */
    private void getCarsUpdate(ArrayList<String> results) {
        SelectSearchParams params = new SelectSearchParams();
        ApiSelectParams apiParams = new ApiSelectParams();
        apiParams.setCarIds(results);
        params.setSelectParams(apiParams);
        params.setTake(results.size());
        ParametricSearchRequest request = new ParametricSearchRequest(params);
        mRequestManager.executeRequest(request, this);
    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // On any failed call, the columns are rebuilt from what the database already
                // holds. Deleted IDs stay stored, because only a response clears them.
                refillData();
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending calls so no callback runs against a destroyed fragment.
        mRequestManager.cancelAllRequests();
        // The shared instance is kept through a configuration change and dropped only when the
        // activity is really closing.
        if (mInstance == this && getActivity().isFinishing()) {
            mInstance = null;
        }
    }

    /**
     * Reloads the columns from the database in the current sort order. setFeatures must run before
     * setCars, because setCars reads both each car's feature map and mFeatures; setParameters then
     * adds the feature name rows and dividers.
     */
    private void refillData() {
        ((CarListDetailLargeActivity) getActivity()).showDetail(true);
        mCompareCars.clear();
        String sort = getSortString();

        List<Car> cars = new Select().from(Car.class).orderBy(sort).execute();

        mCompareCars.addAll(cars);
        setFeatures();
        setCars();
        setParameters();
    }

    /**
     * Fills each car's own id-to-name feature map, used for its checkmarks, and adds any id not
     * yet seen to mFeatures. When two cars name the same id differently, the first name read wins.
     */
    private void setFeatures() {
        Iterator<Car> i = mCompareCars.iterator();
        while (i.hasNext()) {
            Car car = i.next();
            Iterator<FeaturesCompare> j = car.getFeaturesCompare().iterator();
            while (j.hasNext()) {
                FeaturesCompare feature = j.next();
                car.addFeaturesCompare(feature.getFeatureId(), capitalizeFirstLetter(feature.getName()));

                if(!mFeatures.containsKey(feature.getFeatureId())){
                    mFeatures.put(feature.getFeatureId(), capitalizeFirstLetter(feature.getName()));
                }
            }
        }
    }

    /**
     * For example, "airbag" becomes "Airbag". The name needs at least one character: an empty
     * string makes substring(0, 1) throw StringIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    private String capitalizeFirstLetter(String name) {
        String output = name.substring(0, 1).toUpperCase() + name.substring(1);
        return output;
    }

    /**
     * Clears both content rows and inflates one top and one bottom view per car in mCompareCars
     * order, with j counting the column. Every feature cell is tagged with its row number h, which
     * matches the position i of the same row in setParameters, so feature clicks and
     * unselectAllItems find the cells with findViewWithTag. The selection highlight is reapplied
     * at the end, because the new views start plain.
     */
    private void setCars() {
        LinearLayout llTopContent = (LinearLayout) mRootView.findViewById(R.id.llTopContent);
        LinearLayout llBottomContent = (LinearLayout) mRootView.findViewById(R.id.llBottomContent);

        llTopContent.removeAllViews();
        llBottomContent.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Iterator<Car> i = mCompareCars.iterator();

        int j = 0;

        Lang lang = LangSingleton.getInstance().getLang();

        while (i.hasNext()) {
            Car car = i.next();
            // Inflated with the parent only for its layout params; the view is added explicitly
            // further down.
            View vTopContent = inflater.inflate(R.layout.item_compare_car_top_large, llTopContent, false);
            View vBottomContent = inflater.inflate(R.layout.item_compare_car_bottom_large, llBottomContent, false);


            ImageView ivImage = (ImageView) vTopContent.findViewById(R.id.ivImage);
            TextView tvBrand = (TextView) vTopContent.findViewById(R.id.tvBrand);
            TextView tvModel = (TextView) vTopContent.findViewById(R.id.tvModel);
            LinearLayout llCarCart = (LinearLayout) vTopContent.findViewById(R.id.llCarCart);
            TextView tvCarCart = (TextView) vTopContent.findViewById(R.id.tvCarCart);
            ImageView ivLeft = (ImageView) vTopContent.findViewById(R.id.ivLeft);
            ImageView ivRight = (ImageView) vTopContent.findViewById(R.id.ivRight);
            View vBackground = vTopContent.findViewById(R.id.vBackground);
            TextView tvMove = (TextView) vTopContent.findViewById(R.id.tvMove);

            PicassoHelper.getPicassoList(getContext(), car.getThumbnail(), ivImage);
            tvBrand.setText(car.getBrand());
            tvModel.setText(car.getModel());

            if(lang != null){
                tvCarCart.setText(lang.getCompareCarCart());
            }

            // The car id travels in the tag, so the shared listener knows which car to open.
            llCarCart.setTag(car.getCarID());
            llCarCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CarListDetailLargeActivity) getActivity()).showCarDetail(v.getTag().toString());
                }
            });

            // The arrows carry the column index, and it is read back with Integer.parseInt on
            // click. Rebuilding after every swap keeps these indexes current.
            ivLeft.setTag(j);
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapLeft(Integer.parseInt(v.getTag().toString()));
                }
            });

            ivRight.setTag(j);
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapRight(Integer.parseInt(v.getTag().toString()));
                }
            });

            // Arrows appear only in ordering mode with at least two cars. The first column gets
            // only the right arrow and the last only the left, so a swap never goes out of range.
            // With three cars: column 0 shows right, column 1 shows both, column 2 shows left.
            if (mIsOrdering && mCompareCars.size() >= 2) {
                if (j == 0) {
                    vBackground.setVisibility(View.VISIBLE);
                    tvMove.setVisibility(View.VISIBLE);
                    ivRight.setVisibility(View.VISIBLE);
                    ivLeft.setVisibility(View.GONE);
                } else if (j == mCompareCars.size() - 1) {
                    vBackground.setVisibility(View.VISIBLE);
                    tvMove.setVisibility(View.VISIBLE);
                    ivRight.setVisibility(View.GONE);
                    ivLeft.setVisibility(View.VISIBLE);
                } else {
                    vBackground.setVisibility(View.VISIBLE);
                    tvMove.setVisibility(View.VISIBLE);
                    ivRight.setVisibility(View.VISIBLE);
                    ivLeft.setVisibility(View.VISIBLE);
                }
            }else{
                ivRight.setVisibility(View.GONE);
                ivLeft.setVisibility(View.GONE);
                vBackground.setVisibility(View.GONE);
                tvMove.setVisibility(View.GONE);
            }

            TextView tvLeasingPrice = (TextView) vBottomContent.findViewById(R.id.tvLeasingPrice);
            TextView tvCashPrice = (TextView) vBottomContent.findViewById(R.id.tvCashPrice);
            TextView tvYear = (TextView) vBottomContent.findViewById(R.id.tvYear);
            TextView tvMileage = (TextView) vBottomContent.findViewById(R.id.tvMileage);
            TextView tvEngine = (TextView) vBottomContent.findViewById(R.id.tvEngine);
            TextView tvGearbox = (TextView) vBottomContent.findViewById(R.id.tvGearbox);
            TextView tvCoachwork = (TextView) vBottomContent.findViewById(R.id.tvCoachwork);
            TextView tvFuel = (TextView) vBottomContent.findViewById(R.id.tvFuel);
            LinearLayout llCompareBottomLayout = (LinearLayout) vBottomContent.findViewById(R.id.llCompareBottomLayout);

            // With no matching currency, the price ends in a lone trailing space.
            tvLeasingPrice.setText(Util.formatPrice(car.getLeasingPrice()) + " " +mCurrency);
            tvCashPrice.setText(Util.formatPrice(car.getPrice()) + " " +mCurrency);

            tvYear.setText(String.valueOf(car.getYear()));

            if (lang != null) {
                // The km unit comes from the loaded language when there is one, and from the app's
                // string resources otherwise.
                tvMileage.setText(Util.formatNumber(car.getMileage()) + " " + lang.getUnitKm());
            } else {
                tvMileage.setText(Util.formatNumber(car.getMileage()) + " " + getActivity().getString(R.string.km));
            }

            tvEngine.setText(car.getEngine());
            tvGearbox.setText(car.getGearbox());
            tvCoachwork.setText(car.getCoachwork());
            tvFuel.setText(car.getFuel());
            // The bottom view is added only after its feature cells, lower down, are filled in.
            llTopContent.addView(vTopContent);

            // Walks mFeatures in its own key order, so cell h in every column belongs to the same
            // feature as parameter row h.
            Iterator<String> f = mFeatures.keySet().iterator();
            int h = 0;
            while(f.hasNext()){
                String key = f.next();
                View vFeatureLayout = inflater.inflate(R.layout.item_compare_car_feature_large, null);
                ImageView ivFeature = (ImageView) vFeatureLayout.findViewById(R.id.ivFeature);

                // A checkmark means this car's map holds the feature id; every other feature in
                // the union gets a cross.
                if (car.getFeaturesCompareMap().containsKey(key)) {
                    ivFeature.setImageResource(R.drawable.ic_checkmark);
                } else {
                    ivFeature.setImageResource(R.drawable.ic_cross);
                }

                // Stored as an Integer. findViewWithTag compares tags with equals, so a click's
                // Integer position matches this cell.
                vFeatureLayout.setTag(h);

                llCompareBottomLayout.addView(vFeatureLayout);
                h++;
            }

            llBottomContent.addView(vBottomContent);

            j++;
        }

        unselectAllItems(null);
        selectCarValues();
        selectParameters();
    }

    /**
     * Adds one clickable name row per entry in mFeatures and places a divider for each one in
     * flBottomContent. The divider's top margin is DIVIDER_START + DIVIDER_MARGIN * i in dp,
     * converted to pixels, so row 0 sits at 440 dp and row 2 at 538 dp. Each row's position tag
     * matches the h tag of the cells made in setCars.
     */
    private void setParameters() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Iterator<String> c = mFeatures.values().iterator();
        int i = 0;
        LinearLayout llParametersLayout = (LinearLayout) mRootView.findViewById(R.id.llParametersLayout);

        // Right margin of 16 dp in pixels, shared by the dividers and the highlight spaces.
        final int marginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        while (c.hasNext()) {
            String s = c.next();
            View vParameter = inflater.inflate(R.layout.item_compare_car_parameters_large, null);
            LinearLayout llParameterLayout = (LinearLayout) vParameter.findViewById(R.id.llParameterLayout);

            // The position tag links the row to its cells; the select tag records whether this row
            // is currently highlighted.
            llParameterLayout.setTag(R.string.tag_compare_position, i);
            llParameterLayout.setTag(R.string.tag_compare_select, false);
            llParameterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the fixed-row selection. Passing v to unselectAllItems keeps this
                    // row's select flag, so the check below can see a second click.
                    mSelectedPosition = -1;
                    unselectAllItems(v);
                    selectCarValues();
                    selectParameters();
                    FrameLayout flBottomContent = (FrameLayout) mRootView.findViewById(R.id.flBottomContent);

                    // Second click: the highlight was already removed by unselectAllItems, so only
                    // the flag is reset.
                    if ((Boolean) v.getTag(R.string.tag_compare_select)) {
                        v.setTag(R.string.tag_compare_select, false);
                    } else {
                        v.setBackgroundResource(R.drawable.compare_select_selector);
                        LinearLayout llBottomContent = (LinearLayout) mRootView.findViewById(R.id.llBottomContent);

                        for (int x = 0; x < llBottomContent.getChildCount(); x++) {
                            // Colours the cell in each car column whose Integer tag equals this
                            // row's position.
                            llBottomContent.getChildAt(x).findViewWithTag(v.getTag(R.string.tag_compare_position)).setBackgroundResource(R.color.compare_select_values_bg);
                        }

                        View spaceLayout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_compare_car_space_large, null);
                        View vSpace = spaceLayout.findViewById(R.id.vSpace);

                        int tag = (Integer) v.getTag(R.string.tag_compare_position);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vSpace.getLayoutParams();

                        // Top margin for the space: with tag 3, 392 + 49 * 3 = 539 dp, converted
                        // to pixels.
                        int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACE_START + (SPACE_MARGIN * tag), getResources().getDisplayMetrics());
                        params.setMargins(0, marginTop, marginRight, 0);

                        // Inserted at SPACE_INDEX so the next unselectAllItems finds it there and
                        // removes it.
                        flBottomContent.addView(spaceLayout, SPACE_INDEX);

                        v.setTag(R.string.tag_compare_select, true);
                    }
                }
            });

            TextView tvParameterName = (TextView) vParameter.findViewById(R.id.tvParameterName);
            tvParameterName.setText(s);
            llParametersLayout.addView(vParameter);

            FrameLayout flBottomContent = (FrameLayout) mRootView.findViewById(R.id.flBottomContent);
            View vDividerLayout = inflater.inflate(R.layout.item_compare_car_divider_large, null);
            // Each divider is inflated fresh and gets its own margin, so rows do not share layout
            // params.
            View vDivider = vDividerLayout.findViewById(R.id.vDivider);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vDivider.getLayoutParams();
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIVIDER_START + (DIVIDER_MARGIN * i), getResources().getDisplayMetrics());
            params.setMargins(0, marginTop, marginRight, 0);

            flBottomContent.addView(vDividerLayout);
            i++;
        }
    }

    /**
     * Colours the selected fixed row's cells in every car column. Positions 0 and 1 use the top
     * views, 2 to 9 the bottom views, and -1 colours nothing.
     */
    private void selectCarValues() {
        LinearLayout llTopContent = (LinearLayout) mRootView.findViewById(R.id.llTopContent);
        LinearLayout llBottomContent = (LinearLayout) mRootView.findViewById(R.id.llBottomContent);

        switch (mSelectedPosition) {
            case 0:
                for (int i = 0; i < llTopContent.getChildCount(); i++) {
                    llTopContent.getChildAt(i).findViewById(R.id.llBrandLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 1:
                for (int i = 0; i < llTopContent.getChildCount(); i++) {
                    llTopContent.getChildAt(i).findViewById(R.id.llModelLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 2:
                for (int i = 0; i < llBottomContent.getChildCount(); i++) {
                    llBottomContent.getChildAt(i).findViewById(R.id.llLeasingPriceLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 3:
                for (int i = 0; i < llBottomContent.getChildCount(); i++) {
                    llBottomContent.getChildAt(i).findViewById(R.id.llCashPriceLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 4:
                for (int i = 0; i < llBottomContent.getChildCount(); i++) {
                    llBottomContent.getChildAt(i).findViewById(R.id.llYearLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 5:
                for (int i = 0; i < llBottomContent.getChildCount(); i++) {
                    llBottomContent.getChildAt(i).findViewById(R.id.llMileageLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 6:
                for (int i = 0; i < llBottomContent.getChildCount(); i++) {
                    llBottomContent.getChildAt(i).findViewById(R.id.llEngineLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 7:
                for (int i = 0; i < llBottomContent.getChildCount(); i++) {
                    llBottomContent.getChildAt(i).findViewById(R.id.llGearboxLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 8:
                for (int i = 0; i < llBottomContent.getChildCount(); i++) {
                    llBottomContent.getChildAt(i).findViewById(R.id.llCoachworkLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
            case 9:
                for (int i = 0; i < llBottomContent.getChildCount(); i++) {
                    llBottomContent.getChildAt(i).findViewById(R.id.llFuelLayout).setBackgroundResource(R.color.compare_select_values_bg);
                }
                break;
        }
    }

    /**
     * Highlights the title of the selected fixed row and shows its space view; -1 leaves every
     * title as unselectAllItems set it.
     */
    private void selectParameters() {
        LinearLayout llBrandLayout = (LinearLayout) mRootView.findViewById(R.id.llBrandLayout);
        View vBrandSpace = mRootView.findViewById(R.id.vBrandSpace);

        LinearLayout llModelLayout = (LinearLayout) mRootView.findViewById(R.id.llModelLayout);
        View vModelSpace = mRootView.findViewById(R.id.vModelSpace);

        LinearLayout llLeasingPriceLayout = (LinearLayout) mRootView.findViewById(R.id.llLeasingPriceLayout);
        View vLeasingPriceSpace = mRootView.findViewById(R.id.vLeasingPriceSpace);

        LinearLayout llCashPriceLayout = (LinearLayout) mRootView.findViewById(R.id.llCashPriceLayout);
        View vCashPriceSpace = mRootView.findViewById(R.id.vCashPriceSpace);

        LinearLayout llYearLayout = (LinearLayout) mRootView.findViewById(R.id.llYearLayout);
        View vYearSpace = mRootView.findViewById(R.id.vYearSpace);

        LinearLayout llMileageLayout = (LinearLayout) mRootView.findViewById(R.id.llMileageLayout);
        View vMileageSpace = mRootView.findViewById(R.id.vMileageSpace);

        LinearLayout llEngineLayout = (LinearLayout) mRootView.findViewById(R.id.llEngineLayout);
        View vEngineSpace = mRootView.findViewById(R.id.vEngineSpace);

        LinearLayout llGearboxLayout = (LinearLayout) mRootView.findViewById(R.id.llGearboxLayout);
        View vGearboxSpace = mRootView.findViewById(R.id.vGearboxSpace);

        LinearLayout llCoachworkLayout = (LinearLayout) mRootView.findViewById(R.id.llCoachworkLayout);
        View vCoachworkSpace = mRootView.findViewById(R.id.vCoachworkSpace);

        LinearLayout llFuelLayout = (LinearLayout) mRootView.findViewById(R.id.llFuelLayout);
        View vFuelSpace = mRootView.findViewById(R.id.vFuelSpace);

        switch (mSelectedPosition) {
            case 0:
                llBrandLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vBrandSpace.setVisibility(View.VISIBLE);
                break;
            case 1:
                llModelLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vModelSpace.setVisibility(View.VISIBLE);
                break;
            case 2:
                llLeasingPriceLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vLeasingPriceSpace.setVisibility(View.VISIBLE);
                break;
            case 3:
                llCashPriceLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vCashPriceSpace.setVisibility(View.VISIBLE);
                break;
            case 4:
                llYearLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vYearSpace.setVisibility(View.VISIBLE);
                break;
            case 5:
                llMileageLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vMileageSpace.setVisibility(View.VISIBLE);
                break;
            case 6:
                llEngineLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vEngineSpace.setVisibility(View.VISIBLE);
                break;
            case 7:
                llGearboxLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vGearboxSpace.setVisibility(View.VISIBLE);
                break;
            case 8:
                llCoachworkLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vCoachworkSpace.setVisibility(View.VISIBLE);
                break;
            case 9:
                llFuelLayout.setBackgroundResource(R.drawable.compare_select_selector);
                vFuelSpace.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Returns every cell, title, feature row and space view to its plain state before a new
     * selection is painted. view is the feature row just clicked: its select flag is kept, while
     * passing null resets every flag.
     */
    private void unselectAllItems(View view) {
        LinearLayout llTopContent = (LinearLayout) mRootView.findViewById(R.id.llTopContent);
        LinearLayout llBottomContent = (LinearLayout) mRootView.findViewById(R.id.llBottomContent);

        for (int i = 0; i < llTopContent.getChildCount(); i++) {
            llTopContent.getChildAt(i).findViewById(R.id.llBrandLayout).setBackgroundResource(android.R.color.transparent);
            llTopContent.getChildAt(i).findViewById(R.id.llModelLayout).setBackgroundResource(android.R.color.transparent);
        }

        for (int i = 0; i < llBottomContent.getChildCount(); i++) {
            llBottomContent.getChildAt(i).findViewById(R.id.llLeasingPriceLayout).setBackgroundResource(android.R.color.transparent);
            llBottomContent.getChildAt(i).findViewById(R.id.llCashPriceLayout).setBackgroundResource(android.R.color.transparent);
            llBottomContent.getChildAt(i).findViewById(R.id.llYearLayout).setBackgroundResource(android.R.color.transparent);
            llBottomContent.getChildAt(i).findViewById(R.id.llMileageLayout).setBackgroundResource(android.R.color.transparent);
            llBottomContent.getChildAt(i).findViewById(R.id.llEngineLayout).setBackgroundResource(android.R.color.transparent);
            llBottomContent.getChildAt(i).findViewById(R.id.llGearboxLayout).setBackgroundResource(android.R.color.transparent);
            llBottomContent.getChildAt(i).findViewById(R.id.llCoachworkLayout).setBackgroundResource(android.R.color.transparent);
            llBottomContent.getChildAt(i).findViewById(R.id.llFuelLayout).setBackgroundResource(android.R.color.transparent);
        }

        LinearLayout llBrandLayout = (LinearLayout) mRootView.findViewById(R.id.llBrandLayout);
        View vBrandSpace = mRootView.findViewById(R.id.vBrandSpace);

        LinearLayout llModelLayout = (LinearLayout) mRootView.findViewById(R.id.llModelLayout);
        View vModelSpace = mRootView.findViewById(R.id.vModelSpace);

        LinearLayout llLeasingPriceLayout = (LinearLayout) mRootView.findViewById(R.id.llLeasingPriceLayout);
        View vLeasingPriceSpace = mRootView.findViewById(R.id.vLeasingPriceSpace);

        LinearLayout llCashPriceLayout = (LinearLayout) mRootView.findViewById(R.id.llCashPriceLayout);
        View vCashPriceSpace = mRootView.findViewById(R.id.vCashPriceSpace);

        LinearLayout llYearLayout = (LinearLayout) mRootView.findViewById(R.id.llYearLayout);
        View vYearSpace = mRootView.findViewById(R.id.vYearSpace);

        LinearLayout llMileageLayout = (LinearLayout) mRootView.findViewById(R.id.llMileageLayout);
        View vMileageSpace = mRootView.findViewById(R.id.vMileageSpace);

        LinearLayout llEngineLayout = (LinearLayout) mRootView.findViewById(R.id.llEngineLayout);
        View vEngineSpace = mRootView.findViewById(R.id.vEngineSpace);

        LinearLayout llGearboxLayout = (LinearLayout) mRootView.findViewById(R.id.llGearboxLayout);
        View vGearboxSpace = mRootView.findViewById(R.id.vGearboxSpace);

        LinearLayout llCoachworkLayout = (LinearLayout) mRootView.findViewById(R.id.llCoachworkLayout);
        View vCoachworkSpace = mRootView.findViewById(R.id.vCoachworkSpace);

        LinearLayout llFuelLayout = (LinearLayout) mRootView.findViewById(R.id.llFuelLayout);
        View vFuelSpace = mRootView.findViewById(R.id.vFuelSpace);

        llBrandLayout.setBackgroundResource(R.drawable.compare_selector);
        vBrandSpace.setVisibility(View.GONE);

        llModelLayout.setBackgroundResource(R.drawable.compare_selector);
        vModelSpace.setVisibility(View.GONE);

        llLeasingPriceLayout.setBackgroundResource(R.drawable.compare_selector);
        vLeasingPriceSpace.setVisibility(View.GONE);

        llCashPriceLayout.setBackgroundResource(R.drawable.compare_selector);
        vCashPriceSpace.setVisibility(View.GONE);

        llYearLayout.setBackgroundResource(R.drawable.compare_selector);
        vYearSpace.setVisibility(View.GONE);

        llMileageLayout.setBackgroundResource(R.drawable.compare_selector);
        vMileageSpace.setVisibility(View.GONE);

        llEngineLayout.setBackgroundResource(R.drawable.compare_selector);
        vEngineSpace.setVisibility(View.GONE);

        llGearboxLayout.setBackgroundResource(R.drawable.compare_selector);
        vGearboxSpace.setVisibility(View.GONE);

        llCoachworkLayout.setBackgroundResource(R.drawable.compare_selector);
        vCoachworkSpace.setVisibility(View.GONE);

        llFuelLayout.setBackgroundResource(R.drawable.compare_selector);
        vFuelSpace.setVisibility(View.GONE);

        // Feature cells are tagged 0 to mFeatures.size() - 1, so this loop reaches every one of
        // them in each column.
        for(int i = 0; i< mFeatures.size(); i++){
            for (int j = 0; j < llBottomContent.getChildCount(); j++) {
                llBottomContent.getChildAt(j).findViewWithTag(i).setBackgroundResource(android.R.color.transparent);
            }
        }

        LinearLayout llParametersLayout = (LinearLayout) mRootView.findViewById(R.id.llParametersLayout);
        // Only parameter-layout children from index 15 onward are reset here.
        for (int i = 15; i < llParametersLayout.getChildCount(); i++) {
            llParametersLayout.getChildAt(i).findViewById(R.id.llParameterLayout).setBackgroundResource(R.drawable.compare_selector);

            // Keeping the clicked row's flag is what lets its click handler tell a first click
            // from a second.
            if (view == null || !llParametersLayout.getChildAt(i).findViewById(R.id.llParameterLayout).equals(view)) {
                llParametersLayout.getChildAt(i).findViewById(R.id.llParameterLayout).setTag(R.string.tag_compare_select, false);
            }
        }

        // A highlight space added by a parameter click sits at SPACE_INDEX as a FrameLayout
        FrameLayout flBottomContent = (FrameLayout) mRootView.findViewById(R.id.flBottomContent);
        // Removes the child only when its class is exactly FrameLayout, so a subclass at that
        // index stays.
        if (flBottomContent.getChildAt(SPACE_INDEX).getClass().equals(FrameLayout.class)) {
            flBottomContent.removeViewAt(SPACE_INDEX);
        }
    }

    /**
     * Reads the currency of the Stock whose country id equals the stored market. If several match,
     * the last one read wins; if none match, mCurrency keeps its previous value.
     */
    private void setCurrency() {
        List<Stock> stocks = new Select().from(Stock.class).execute();

        Preferences settings = new Preferences(getActivity());

        for (Stock s : stocks) {
            if (s.getCountryId().equals(settings.getMarket())) {
                mCurrency = s.getCurrencyName();
            }

        }
    }

    /**
     * id comes from a right-arrow tag, and that arrow is hidden on the last column, so id + 1 is
     * in range. For example, id 1 turns [A, B, C] into [A, C, B], and setCars redraws with the new
     * indexes.
     */
    private void swapRight(int id){
        Collections.swap(mCompareCars, id, id+1);
        setCars();
    }

    /**
     * Mirror of swapRight: the left arrow is hidden on column 0, so id - 1 is in range. id 2 turns
     * [A, B, C] into [A, C, B].
     */
    private void swapLeft(int id){
        Collections.swap(mCompareCars, id, id-1);
        setCars();
    }

    @Override
    public void onStart() {
        // Adds nothing to the base class behaviour.
        super.onStart();
    }


    /**
     * Copies the horizontal scroll of whichever view moved to the other one, so the car headers
     * and value columns stay aligned; y is passed on unchanged.
     */
    @Override
    public void onScrollChanged(ObservableHotizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == mHsvTopContent) {
            mHsvBottomContent.scrollTo(x, y);
        } else if (scrollView == mHsvBottomContent) {
            mHsvTopContent.scrollTo(x, y);
        }
    }
}
