/*
 * Shows the user's parked cars from the local ActiveAndroid Car table as a sortable,
 * swipe-to-dismiss list with promotional banners mixed in, and opens the chosen car in the
 * activity's second pane through CarParkDetailLargeFragment. onCreateView builds the sort picker
 * and adapters, then loadData reads the table; when a user token is stored, a CarUpdateRequest
 * first fetches the server's car park IDs. checkItem then sends local IDs, server IDs and pending
 * deleted IDs; a non-empty answer leads to a ParametricSearchRequest whose results replace the
 * whole Car table in updateCars, after which refillData rebuilds the list with banners. A
 * dismissed car leaves the list at once but is deleted from the table and reported to the server
 * only when the undo bar hides or the fragment stops; undo reloads it from the table.
 */
package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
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
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.adapter.CarParkLargeAdapter;
import cz.galrania.aaa_auto.adapter.CarParkSwipeDismissLargeAdapter;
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
import cz.galrania.aaa_auto.entity.FeaturesCompare;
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

public class CarParkLargeFragment extends TaskFragment implements OnDismissCallback, UndoBarController.UndoListener, OnApiCallListener {

	/**
	 * Single shared instance handed out by getInstance; onDestroy clears it only when the activity
	 * is finishing.
	 */
	private static Fragment mInstance = null;

	private CarParkLargeAdapter mAdapter;
	private CarParkSwipeDismissLargeAdapter mSwipeAdapter;

	/**
	 * ID of the most recently dismissed car, still in the database until removeCar deletes it;
	 * null means nothing is pending, and onUndo resets it to null so the car is kept.
	 */
	private String mCarId;

	private View mRootView;

	private UndoBarController mUndoBarController;

	private Preferences mPreferences;

	private final int POSITION = 2;

	//Extras

	private final String CAR_DETAIL = "car_detail";

	/**
	 * CAR_DETAIL, CAR_POSITION and CAR_PARK are the keys of the map passed to the activity with
	 * each new CarParkDetailLargeFragment.
	 */
	private final String CAR_PARK = "car_park";

	private final String CAR_POSITION = "car_position";

	//Sort

	private SortAdapter mSortAdapter;

	/**
	 * Index 0 is a header copy of the current choice; indices 1 to 6 are the sort options, so a
	 * list position equals the value stored in mSelectedSort.
	 */
	private ArrayList<CarSort> mSortItems = new ArrayList<CarSort>();

	/**
	 * One-based option number (1 to 6) that getSortString turns into an ORDER BY clause; 1 means
	 * highest primary price first.
	 */
	private int mSelectedSort = 1;

	//Store data

	private ArrayList<Object> mCars = new ArrayList<Object>();

	private RequestManager mRequestManager = new RequestManager();

	/**
	 * Car IDs the server reported for the user's car park; checkItem sends them along with the
	 * local IDs.
	 */
	private ArrayList<String> mCarParkID = new ArrayList<String>();

	/**
	 * Set after the first loadData so that the answer to the token request only calls checkItem
	 * once the local cars are in mCars.
	 */
	private boolean mDataLoaded = false;

	//Banners

	private ArrayList<BannerLocation> mBannerLocations = new ArrayList<BannerLocation>();

	/**
	 * Round-robin cursor into mBannerLocations used by getBanner; it is not reset by setBanners,
	 * so the banner order continues across rebuilds.
	 */
	private int mPosition = 0;

	//State

	private boolean mIsStop = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps mCars, the sort list and the pending mCarId across configuration changes;
		// onCreateView rebuilds only the views and adapters around them.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_car_park_large, container, false);
		setHasOptionsMenu(true);

		((CarListDetailLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			((CarListDetailLargeActivity) getActivity()).getSupportActionBar().setTitle(lang.getCarparkTitle());
		}
		else {
			((CarListDetailLargeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.carpark_ab_title));
		}

		mPreferences = new Preferences(getActivity());
		
		setView();
		
		setAdapter();

		// Must run after setAdapter because loadData notifies mAdapter and mSwipeAdapter.
		loadData();

		mUndoBarController = new UndoBarController(mRootView.findViewById(R.id.undobar), this);

		return mRootView;
	}

	private void setView()
	{
		mSortAdapter = new SortAdapter(getActivity(), mSortItems);

		ListView lvSort = (ListView)mRootView.findViewById(R.id.lvSort);
		lvSort.setAdapter(mSortAdapter);
		lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sortItemClick(position);
			}
		});

		// Runs after mSortAdapter exists because it updates that adapter.
		setSortItems();

		RelativeLayout rlSort = (RelativeLayout)mRootView.findViewById(R.id.rlSortButton);
		rlSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_picker_click_action, R.string.analytics_carpark_view_label_sort_click);

				showSort();
			}
		});

		RobotoTextView tvSortText = (RobotoTextView)mRootView.findViewById(R.id.tvSortText);
		// On a recreated view setSortItems skips its work because mSortItems is kept, so the label
		// is set here from the header entry.
		tvSortText.setText(mSortItems.get(0).getName());

		ListView lvCars = (ListView)mRootView.findViewById(R.id.lvCarPark);
		lvCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// mCars holds both Car and BannerLocation objects, so the item's class decides
				// between opening the car detail and running the banner's action.
				if (mCars.get(position).getClass().equals(Car.class))
				{
					AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_list_item_click_action, R.string.analytics_carpark_view_label_car_click);

					setCarDetail(position);

					mAdapter.setSelectedPosition(position);
				}
				else
				{
					AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_banner_click_action, R.string.analytics_carpark_view_label_banner_click);

					CarListDetailLargeActivity activity = (CarListDetailLargeActivity)getActivity();
					activity.showActionFragment(((BannerLocation)mCars.get(position)).getAction().getId());
				}
			}
		});
	}

	private void sortItemClick(int position)
	{
		// Position 0 is the header showing the current choice, so tapping it only closes the
		// picker.
		if (position == 0)
		{
			hideSort();
		}
		else
		{
			// Example: tapping position 3 stores 3, getSortString then uses case 2 and orders by
			// "Year DESC".
			mSelectedSort = position;
			loadData();

			mSortAdapter.setSelectedPosition(position);
			CarSort item = mSortItems.get(position);
			// Replacing index 0 keeps the list size, so the option at position stays at the same
			// index and its name can be read below.
			mSortItems.remove(0);
			mSortItems.add(0, item);
			mSortAdapter.notifyDataSetChanged();

			RobotoTextView tvSortText = (RobotoTextView)mRootView.findViewById(R.id.tvSortText);
			tvSortText.setText(mSortItems.get(position).getName());

			hideSort();
		}
	}

	private void hideSort()
	{		
		LinearLayout llSearchResult = (LinearLayout)mRootView.findViewById(R.id.llCarPark);
		ListView lvSort = (ListView)mRootView.findViewById(R.id.lvSort);

		llSearchResult.setVisibility(View.VISIBLE);
		lvSort.setVisibility(View.GONE);
	}

	private void showSort()
	{

		LinearLayout llSearchResult = (LinearLayout)mRootView.findViewById(R.id.llCarPark);
		ListView lvSort = (ListView)mRootView.findViewById(R.id.lvSort);

		lvSort.setVisibility(View.VISIBLE);
		llSearchResult.setVisibility(View.GONE);
	}

	private void setSortItems()
	{
		// Runs once per fragment instance; the list survives view recreation through
		// setRetainInstance.
		if (mSortItems.isEmpty())
		{
			String[] items;

			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null)
			{
				ArrayList<String> list = new ArrayList<String>();
				list.add(lang.getSearchSortMaxPrice());
				list.add(lang.getSearchSortMinPrice());
				list.add(lang.getSearchSortYear());
				list.add(lang.getSearchSortMileage());
				list.add(lang.getSearchSortPerformance());
				list.add(lang.getSearchSortCash());

				String[] itemsArray = new String[list.size()];
				items = list.toArray(itemsArray);
			}
			else {
				items = getResources().getStringArray(R.array.search_sort_array);
			}

			ArrayList<CarSort> sort = new ArrayList<CarSort>();
			int i = 0;
			for(String item : items)
			{
				sort.add(new CarSort(i, item));
				i++;
			}

			this.mSortItems.addAll(sort);

			// With the default mSelectedSort of 1 the header is a copy of option 0, giving 7
			// entries for 6 options.
			mSortItems.add(0, sort.get(mSelectedSort - 1));
			mSortAdapter.setSelectedPosition(mSelectedSort);
			mSortAdapter.notifyDataSetChanged();

			RobotoTextView tvSortText = (RobotoTextView)mRootView.findViewById(R.id.tvSortText);
			tvSortText.setText(mSortItems.get(0).getName());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears every item already in the menu, so no options are shown while this fragment adds
		// its own.
		if (menu != null) {
			menu.clear();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	public static Fragment getInstance()
	{
		// Lazily creates the shared instance; later calls return the same fragment until onDestroy
		// clears it.
		if (mInstance == null)
		{
			mInstance = new CarParkLargeFragment();
		}

		return mInstance;
	}

	/**
	 * Sets adapter
	 */
	private void setAdapter()
	{
		mAdapter = new CarParkLargeAdapter(getActivity(), mCars);
		mSwipeAdapter = new CarParkSwipeDismissLargeAdapter(mAdapter, this);

		ListView lvCars = (ListView)mRootView.findViewById(R.id.lvCarPark);

		// The swipe adapter wraps mAdapter and must know the list view to detect swipes; dismissed
		// rows are reported to onDismiss.
		mSwipeAdapter.setAbsListView(lvCars);
		lvCars.setAdapter(mSwipeAdapter);
	}	

	/**
	 * Changes visibility
	 */
	private void changeVisibility()
	{
		LinearLayout llLoading = (LinearLayout)mRootView.findViewById(R.id.llLoading);
		LinearLayout llCars = (LinearLayout)mRootView.findViewById(R.id.llCarPark);
		LinearLayout llNoCars = (LinearLayout)mRootView.findViewById(R.id.llNoCars);
		ListView lvCars = (ListView)mRootView.findViewById(R.id.lvCarPark);

		llLoading.setVisibility(View.GONE);

		// Banners are only inserted when there are at least three cars, so an empty mCars always
		// means no cars.
		if (mCars.isEmpty())
		{
			llNoCars.setVisibility(View.VISIBLE);
			llCars.setVisibility(View.GONE);
		}
		else
		{
			lvCars.setVisibility(View.VISIBLE);
			llCars.setVisibility(View.VISIBLE);
			llNoCars.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads data
	 */
	private void loadData()
	{
		// Asks the server for the user's car park IDs; the answer arrives in onApiCallRespond
		// without request content and fills mCarParkID.
		if (mPreferences.getUserToken() != null)
		{
			CarUpdateRequest request = new CarUpdateRequest(mPreferences.getUserToken());
			mRequestManager.executeRequest(request, this);
		}

		mCars.clear();

		String sort = getSortString();

		// The sort string is a column name plus direction passed to ORDER BY; no banners are added
		// here, unlike refillData.
		List<Car> cars = new Select().from(Car.class).orderBy(sort).execute();
		mCars.addAll(cars);

		mAdapter.notifyDataSetChanged();
		mSwipeAdapter.notifyDataSetChanged();

		mDataLoaded = true;

		//Check id's
		if (mPreferences.getUserToken() != null && !mRequestManager.hasRunningRequest(CarUpdateRequest.class))
		{
			// With a token, checkItem runs here only if no CarUpdateRequest is pending; otherwise
			// the token request's answer calls it because mDataLoaded is now true.
			checkItem();
		}
		else if (mPreferences.getUserToken() == null && !mCars.isEmpty())
		{
			// Without a token the local IDs alone are sent to the server for checking.
			checkItem();
		}
		else if (mPreferences.getUserToken() == null && mCars.isEmpty())
		{
			// Without a token and with an empty table there is nothing to check, so the empty
			// state is shown directly.
			refillData();
		}

	}

	/**
	 * Check items in carpark, if was deleted some cars from server
	 */
	private void checkItem()
	{		
		// Collects only Car objects, skipping banners, then adds the server's IDs so the server
		// sees both sets.
		CarParkUpdate update = new CarParkUpdate();
		for (Object object : mCars)
		{
			if (object.getClass().equals(Car.class))
			{
				Car car = (Car)object;
				update.addCarID(car.getCarID());
			}
		}

		for (String id : mCarParkID)
		{
			update.addCarID(id);
		}

		// Deleted IDs persisted by removeCar are reported here; empty or null entries are skipped.
		Set<String> deletedId = mPreferences.getDeletedIds();
		for (String id : deletedId)
		{
			if (id != null && id.length() > 0)
			{
				update.addDeleteID(id);
			}
		}

		// The same ID can come from both the local table and mCarParkID.
		update.removeDuplicity();

		CarUpdateRequest request;
		if (mPreferences.getUserToken() != null)
		{
			request = new CarUpdateRequest(update, mPreferences.getUserToken());
		}
		else
		{
			request = new CarUpdateRequest(update);
		}

		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Returns string for sort
	 */
	private String getSortString()
	{
		String sort;

		// mSelectedSort 1 to 6 maps to cases 0 to 5; any other value falls back to the highest
		// primary price first.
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
		AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_item_swipe_action, R.string.analytics_carpark_view_label_delete_car_swipe);

		// Positions arrive highest first, so removing one never shifts the index of a later one.
		for (int position : reverseSortedPositions)
		{
			deleteCar(position);
		}
	}

	/**
	 * Deletes car
	 * @param position
	 */
	private void deleteCar(int position)
	{
		mUndoBarController.hideUndoBar(true);

		Car car = (Car)mCars.get(position);
		mCarId = car.getCarID();

		// Removed only from the in-memory list; the database row stays until removeCar, which lets
		// onUndo restore it by reloading.
		mCars.remove(position);

		//Remove car from car park
		for (int i = 0; i < mCarParkID.size(); i++) {
			if (mCarParkID.get(i).equalsIgnoreCase(mCarId))
			{
				mCarParkID.remove(i);
				break;
			}
		}

		// Banner slots depend on car positions, so they are removed and placed again after each
		// deletion.
		setBanners();

		mAdapter.notifyDataSetChanged();

		changeVisibility();

		Lang lang = LangSingleton.getInstance().getLang();
		String message;
		if (lang != null)
		{
			message = lang.getRemovedFromCarPark();
		}
		else
		{
			message = getString(R.string.undobar_message);
		}

		mUndoBarController.showUndoBar(false, message, null);

		// If the shown car was deleted, the detail switches to the first item, which is always a
		// car because banners start at index 2.
		if (position == mAdapter.getSelectedPosition())
		{
			setCarDetail(0);
		}
	}

	/**
	 * Deletes car
	 * @param carId
	 */
	public void deleteCar(String carId)
	{
		// position counts every entry, banners included, so it indexes mCars directly; if no car
		// matches, nothing changes.
		int position = 0;
		boolean idFound = false;
		Car car = null;

		for (Object object : mCars)
		{
			if (object.getClass().equals(Car.class))
			{
				car = (Car)object;

				if (car.getCarID().equalsIgnoreCase(carId))
				{
					idFound = true;
					break;
				}
			}

			position++;
		}

		if (idFound)
		{
			mUndoBarController.hideUndoBar(true);

			mCarId = car.getCarID();

			mCars.remove(position);

			for (int i = 0; i < mCarParkID.size(); i++) {
				if (mCarParkID.get(i).equalsIgnoreCase(mCarId))
				{
					mCarParkID.remove(i);
					break;
				}
			}

			setBanners();

			mAdapter.notifyDataSetChanged();

			changeVisibility();

			Lang lang = LangSingleton.getInstance().getLang();
			String message;
			if (lang != null)
			{
				message = lang.getRemovedFromCarPark();
			}
			else
			{
				message = getString(R.string.undobar_message);
			}

			mUndoBarController.showUndoBar(false, message, null);

			setCarDetail(0);
		}
	}

	@Override
	public void onUndo(Parcelable token) {
		// Clearing the pending ID first stops removeCar from deleting the car; loadData then reads
		// it back from the table.
		mCarId = null;
		loadData();
	}

	@Override
	public void onHide() {
		removeCar();
	}

	/**
	 * Remove car from database and sends to server
	 */
	private void removeCar()
	{
		//Delete from server
		Set<String> set = mPreferences.getDeletedIds();

		if (mCarId != null)
		{
			set.add(mCarId);
		}

		// The ID is persisted before checkItem so the request built there reports it. The set is
		// cleared when the server answers a request with content.
		mPreferences.setDeleteIds(set);

		// Runs even when nothing is pending, so every onHide or onStop sends the current IDs to
		// the server.
		checkItem();

		//Delete locally
		if (mCarId != null)
		{
			// Deleted from the database only after the undo chance has passed; the activity's car
			// park count is then refreshed.
			new Delete().from(Car.class).where("CarId = ?", mCarId).execute();
			mCarId = null;

			((CarListDetailLargeActivity)getActivity()).setCarparkCount();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Blocks setCarDetail(int) from replacing the detail pane while stopped; removeCar also
		// commits any pending deletion so it is not lost.
		mIsStop = true;

		removeCar();
	}	

	/**
	 * Returns car
	 * @param position
	 * @param isNext
	 * @return
	 */
	public SearchResultParams getCar(int position, boolean isNext)
	{
		SearchResultParams params = null;

		// Skips banners in the requested direction; an index at or past the end yields null, and a
		// banner in the last row moving forward yields null too.
		if (position < mCars.size())
		{

			if (mCars.get(position).getClass().equals(Car.class))
			{
				params = new SearchResultParams((Car)mCars.get(position));
				params.setPosition(position);
			}
			else
			{
				if (isNext)
				{
					params = getCar(position + 1, true);
				}
				else
				{
					params = getCar(position - 1, false);
				}
			}
		}

		return params;
	}

	@Override
	public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final Response response) {
		// Runs through TaskFragment's runTaskCallback; each branch ends by finishing the call so
		// hasRunningRequest no longer counts it.
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				if (call.getRequest().getClass().equals(CarUpdateRequest.class))
				{
					CarUpdateResponse resp = (CarUpdateResponse) response;

					// Only the request built by checkItem carries content; the token-only request
					// from loadData takes the else branch.
					if (call.getRequest().getContent() != null)
					{
						// The server has applied the deleted IDs sent with the content, so they are
						// cleared whatever the result: a car parked again must not be deleted again.
						// An empty result only refreshes visibility. A non-empty result fetches
						// those cars in full.
						mPreferences.setDeleteIds(new HashSet<String>());
						if (resp.getCarIds().getResults().isEmpty())
						{
							changeVisibility();
						}
						else
						{
							//Get updated items from server
							getCarsUpdate(resp.getCarIds().getResults());
						}
					}
					else
					{
						// The server's list replaces the previous one instead of being merged with
						// it.
						mCarParkID.clear();
						mCarParkID.addAll(resp.getCarIds().getResults());

						// Before the first loadData mCars is not filled yet, so the check is left
						// to loadData.
						if (mDataLoaded)
						{
							checkItem();
						}
					}
				}
				else if (call.getRequest().getClass().equals(ParametricSearchRequest.class))
				{
					ParametricSearchResponse resp = (ParametricSearchResponse)response;

					// The search results become the new contents of the Car table.
					updateCars(resp.getSearchResults().getParams());
				}

				mRequestManager.finishRequest(call);
			}
		});

	}

	/**
	 * Updates data in database
	 * @param searchParams
	 */
	private void updateCars(ArrayList<SearchResultParams> searchParams)
	{
		Iterator<SearchResultParams> it = searchParams.iterator();

		// All deletes and inserts share one transaction; if any save throws, endTransaction runs
		// without success and the previous rows remain.
		ActiveAndroid.beginTransaction();

		try {
			// The whole table is cleared, so after this only the cars the server returned stay
			// parked locally.
			new Delete().from(Car.class).execute();

			while (it.hasNext()) {
				SearchResultParams params = it.next();

				Car car = new Car(params);
				car.save();

				// Each image and feature row is linked to its saved car through setCar, so the car
				// is saved first.
				Iterator<String> itImage = params.getImage().iterator();
				while (itImage.hasNext()) {
					String imageUrl = itImage.next();

					CarImage image = new CarImage(imageUrl);
					image.setCar(car);
					image.save();
				}

				Iterator<FeaturesCompare> itFeatures = params.getFeaturesCompare().iterator();
				while (itFeatures.hasNext()) {
					FeaturesCompare featureCompare = new FeaturesCompare(itFeatures.next());
					featureCompare.setCar(car);
					featureCompare.save();
				}
			}

			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

		// The list and the car park count are rebuilt from the table just written.
		refillData();

		((CarListDetailLargeActivity)getActivity()).setCarparkCount();
	}

	/**
	 * Gets cars for update
	 */
	private void getCarsUpdate(ArrayList<String> carsId)
	{
		SelectSearchParams params = new SelectSearchParams();
		ApiSelectParams aParams = new ApiSelectParams();
		aParams.setCarIds(carsId);
		params.setSelectParams(aParams);
		// take equals the number of IDs so all requested cars come back in one page.
		params.setTake(carsId.size());

		ParametricSearchRequest request = new ParametricSearchRequest(params);
		mRequestManager.executeRequest(request, this);
	}

	@Override
	public void onApiCallFail(final ApiCall call, final ResponseStatus status, final boolean parseFail) {
		runTaskCallback(new Runnable() {
			
			@Override
			public void run() {
				// On any failure the list is rebuilt from whatever is already stored locally.
				refillData();
				mRequestManager.finishRequest(call);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestManager.cancelAllRequests();
		// getInstance keeps returning this fragment unless the activity is really finishing.
		if (mInstance == this && getActivity().isFinishing()) {
			mInstance = null;
		}
	}

	/**
	 * Refills data and adapter
	 */
	private void refillData()
	{
		((CarListDetailLargeActivity)getActivity()).showDetail(true);

		mCars.clear();
		String sort = getSortString();

		List<Car> cars = new Select().from(Car.class).orderBy(sort).execute();
		mCars.addAll(cars);

		setBanners();

		mAdapter.notifyDataSetChanged();
		changeVisibility();
		mSwipeAdapter.notifyDataSetChanged();

		// After a refill the detail pane shows the first car, or is hidden when the list is empty.
		setCarDetail(0);
	}

	private void setCarDetail(int position)
	{
		// While stopped the detail pane is left unchanged.
		if (!mIsStop)
		{
			if (position < mCars.size()) {
				mAdapter.setSelectedPosition(position);

				CarListDetailLargeActivity activity = (CarListDetailLargeActivity) getActivity();

				HashMap<String, Serializable> map = new HashMap<String, Serializable>();
				// Callers pass a position holding a car; position 0 always qualifies because the
				// first banner goes to index 2.
				map.put(CAR_DETAIL, new SearchResultParams((Car) mCars.get(position)));
				map.put(CAR_POSITION, position);
				map.put(CAR_PARK, true);

				activity.setSecondFragment(new CarParkDetailLargeFragment(), false, map);
			} else {
				((CarListDetailLargeActivity) getActivity()).showDetail(false);
			}
		}
	}

	public void setCarDetail()
	{
		CarListDetailLargeActivity activity = (CarListDetailLargeActivity)getActivity();

		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		// Uses the adapter's stored selection with no range check, so mCars must still hold a car
		// there.
		map.put(CAR_DETAIL, new SearchResultParams((Car)mCars.get(mAdapter.getSelectedPosition())));
		map.put(CAR_POSITION, mAdapter.getSelectedPosition());
		map.put(CAR_PARK, true);

		activity.setSecondFragment(new CarParkDetailLargeFragment(), false, map);
	}

	public void setCarDetail(String carID)
	{
		// Searches like deleteCar(String); position counts banners too, and an unknown ID leaves
		// the selection and pane unchanged.
		int position = 0;
		boolean idFound = false;

		for (Object object : mCars)
		{
			if (object.getClass().equals(Car.class))
			{
				Car car = (Car)object;

				if (car.getCarID().equalsIgnoreCase(carID))
				{
					idFound = true;
					break;
				}
			}

			position++;
		}

		if (idFound) {

			mAdapter.setSelectedPosition(position);

			CarListDetailLargeActivity activity = (CarListDetailLargeActivity) getActivity();

			HashMap<String, Serializable> map = new HashMap<String, Serializable>();
			map.put(CAR_DETAIL, new SearchResultParams((Car) mCars.get(position)));
			map.put(CAR_POSITION, position);
			map.put(CAR_PARK, true);

			activity.setSecondFragment(new CarParkDetailLargeFragment(), false, map);
		}
	}

	/**
	 * Loads and sets banners
	 */
	private void setBanners()
	{
		// Old banners are taken out first so counts and positions below are based on cars only.
		removeBanners();
		mBannerLocations.clear();

		//Load banners
		List<BannerLocationDb> banners = new Select().from(BannerLocationDb.class).where("position == 2").execute();

		Iterator<BannerLocationDb> it = banners.iterator();
		ArrayList<BannerLocationDb> bannersList = new ArrayList<BannerLocationDb>();

		//Match banner priority with array
		while (it.hasNext()) {
			BannerLocationDb bannerLocation = it.next();

			// Priority acts as a weight: priorities 3 and 1 give a list of four entries, so the
			// first banner is picked three times in four.
			for (int i = 0; i < bannerLocation.getPriority(); i++) {
				bannersList.add(bannerLocation);
			}	
		}

		Random random = new Random();

		//Set actions
		if (!bannersList.isEmpty())
		{
			// One banner per three cars by integer division: 10 cars give 3 banners, 2 cars give
			// none.
			for (int i = 0; i < mCars.size() / 3; i++) {
				int randomPosition = random.nextInt(bannersList.size());

				BannerLocationDb bannerDb = bannersList.get(randomPosition);

				BannerLocation banner = new BannerLocation(bannerDb);
				banner.setAction(new Action(bannerDb.getAction()));

				mBannerLocations.add(banner);
			}
		}

		//Locate banner to items
		if (!mBannerLocations.isEmpty()) {
			int count = 0;

			// The loop runs over the growing list. With 10 cars, one banner goes to index 2 after
			// the second car, and the next one to index 8 after five more cars, because the
			// inserted banner counts toward the 6.
			for (int i = 0; i < mCars.size(); i++) {
				count++;

				if (i == 1) {
					mCars.add(2, getBanner());
					count = 0; 
				}

				if (count == 6) {
					mCars.add(i + 1, getBanner());
					count = 0;
				}
			}
		}
	}

	/**
	 * Remove all banners from list
	 */
	private void removeBanners()
	{
		// Walks backward so removing an item never shifts one not yet checked.
		for	(int i = mCars.size() - 1;  i >= 0; i--)
		{
			if (mCars.get(i).getClass().equals(BannerLocation.class))
			{
				mCars.remove(i);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns one banner
	 * 
	 * @return
	 */
	private BannerLocation getBanner()
	{
		BannerLocation location;

		// Hands out banners in turn and wraps to the first when the cursor passes the end; callers
		// only reach this with a non-empty list.
		if (mBannerLocations.size() > mPosition)
		{
			location = mBannerLocations.get(mPosition++);
		}
		else
		{
			mPosition = 0;
			location = mBannerLocations.get(mPosition++);
		}

		return location;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Allows setCarDetail(int) to change the detail pane again after a stop.
		mIsStop = false;

		AutoApplication.getInstance().sendView(R.string.analytics_carpark_view);
	}
}
