package cz.galrania.aaa_auto.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.adapter.ShopsAdapter;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.ShopsRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.ShopsResponse;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.entity.Shop;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.AlphabetComparator;
import cz.galrania.aaa_auto.utility.DistanceComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Display list or map with shops.
 *
 */
public class ShopsFragment extends TaskFragment implements ItemsDialogFragment.ItemsDialogListener, OnApiCallListener,
		GoogleMap.OnInfoWindowClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private final String DIALOG_ITEMS = "sort_items";
	private final String SHOP_DETAIL = "shop_detail";
	private static Fragment mInstance;
	private static View mRootView;
	private RequestManager mRequestManager = new RequestManager();
	private ArrayList<ShopDb> mShops = new ArrayList<ShopDb>();
	private ShopsAdapter mAdapter;
	private MainActivity mActivity;
	private GoogleMap mMap;
	private static MapFragment mMapFragment;
	private static ArrayList<LatLng> mMarkersLatLng = new ArrayList<LatLng>();
	private static Map<String, Shop> mAllMarkers = new HashMap<String, Shop>();
	private LatLng mMyPosition;
	private static boolean mIsMap = false;
	private GoogleApiClient mLocationClient;
	/**
	 * Updates are requested every 5000 ms but accepted as often as every 16 ms.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(5000) // 5
																								// seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private static CameraPosition mCameraPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Create root view
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
				parent.removeView(mRootView);
		}
		// When inflation throws, mRootView keeps the earlier static view, which was detached from
		// its old parent above so it can be returned and attached again.
		try {
			mRootView = inflater.inflate(R.layout.fragment_shops, container, false);
		} catch (InflateException e) {
		}

		setHasOptionsMenu(true);
		mMapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.frMap);

		// On first creation the map fragment is retained across configuration changes. On
		// recreation its existing map is reused, so setUpMapIfNeeded skips adding markers again.
		if (savedInstanceState == null) {
			mMapFragment.setRetainInstance(true);
		} else {
			mMap = mMapFragment.getMap();
		}

		// mIsMap is static, so the map or list mode chosen earlier is restored on recreation.
		setMapVisibility(mIsMap);
		setView();

		// Order important
		getLocation();
		getShops();
		setUpLocationClientIfNeeded();
		getLocation();
		setUpMapIfNeeded();
		return mRootView;
	}

	/**
	 * Gets actual location and sets it to variable.
	 */
	private void getLocation() {
		// The hosting activity must be a MainActivity, otherwise the cast throws.
		mMyPosition = ((MainActivity) getActivity()).getLocation();
	}

	/**
	 * Sets visibility to map
	 * 
	 * @param visibility
	 *            <b>True</b> visible, <b>False</b> not visible.
	 */
	public static void setMapVisibility(boolean visibility) {
		// Does nothing until onCreateView has looked up the map fragment, nor while the static one
		// is left from an activity that has gone (its view is then null).
		if (mMapFragment != null && mMapFragment.getView() != null) {
			if (visibility) {
				mMapFragment.getView().setVisibility(View.VISIBLE);
				mMapFragment.getMap().getUiSettings().setZoomControlsEnabled(true);
			} else {
				mMapFragment.getView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets up the map if it has not already been obtained, and calls
	 * {@link #setUpMap()} once the map is available.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the MapFragment.
			mMap = mMapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Sets up properties for map and add pin to map with shops.
	 */
	private void setUpMap() {
		mMap.setOnInfoWindowClickListener(this);
		addMarkersToMap();
	}

	/**
	 * Add markers to map and save for zoom nearest shop.
	 */
	private void addMarkersToMap() {
		// Both collections are cleared first, so repeated calls don't duplicate entries.
		mMarkersLatLng.clear();
		mAllMarkers.clear();
		for (ShopDb shop : mShops) {
			Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(shop.getLatitude(), shop.getLongitude())) // position
					.title(shop.getName()) // heading
					.snippet(shop.getStreet() + ", " + shop.getPostal() + " " + shop.getCity()) // text
																								// line
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_aaa_mappin))); // icon

			mMarkersLatLng.add(new LatLng(shop.getLatitude(), shop.getLongitude()));
			// Markers are keyed by marker id, so each pin maps to its own shop.
			mAllMarkers.put(marker.getId(), new Shop(shop));
		}
	}

	/**
	 * If shops not saved in db make api call to server.
	 * Else show list with shops from db.
	 */
	private void getShops() {
		// Shops cached in the database are shown directly. An empty table triggers a network
		// request whose result arrives in onApiCallRespond.
		List<ShopDb> shops = new Select().from(ShopDb.class).execute();
		if(shops != null && !shops.isEmpty()){
			mShops.clear();
			mShops.addAll(shops);
			mAdapter.notifyDataSetChanged();
			setShopDistance();
			sortByDistance();
			changeVisibility();
		}else{
			ShopsRequest request = new ShopsRequest();
			mRequestManager.executeRequest(request, this);
		}

	}

	/**
	 * Get shops from database and set them as data to adapter.
	 */
	private void setShops() {
		// Distances and sorting are not applied here; the caller does that afterwards.
		List<ShopDb> shops = new Select().from(ShopDb.class).execute();
		mShops.clear();
		mShops.addAll(shops);
		mAdapter.notifyDataSetChanged();
		changeVisibility();
	}

	/**
	 * Initialize and sets adapter to list.
	 */
	private void setView() {
		mAdapter = new ShopsAdapter(getActivity(), mShops);
		ListView lvShops = (ListView) mRootView.findViewById(R.id.lvShops);
		lvShops.setAdapter(mAdapter);
		lvShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
						R.string.analytics_list_item_click_action, R.string.analytics_branches_view_label_branch_list_click);
				// Centre 0,0 with a query of the coordinates, for example "geo:0,0?q=50.08,14.42".
				String uri = "geo:0,0?q=" + String.valueOf(mShops.get(position).getLatitude()) + ","
						+ String.valueOf(mShops.get(position).getLongitude());
				Uri gmmIntentUri = Uri.parse(uri);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

				// When no app handles the intent, the click does nothing.
				if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					getActivity().startActivity(mapIntent);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_sort:
			sortShops();
			break;
		case R.id.action_map:
			showMap();
			break;
		case R.id.action_list:
			showList();
			break;
		case R.id.action_nearest_shop:
			showNearestShop();
			break;
		}
		// The switch doesn't consume the event; the result is whatever super returns.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handle click on sort option. Show dialog with sort options.
	 */
	private void sortShops() {
		AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
				R.string.analytics_topbar_button_click_action, R.string.analytics_branches_view_label_branch_sort_click);
		// Pending transactions are flushed so a dialog that was just shown can be found by tag and
		// removed before a new one is added.
		getFragmentManager().executePendingTransactions();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		final CharSequence[] items = { getString(R.string.shop_sort_alphabet), getString(R.string.shop_sort_distance) };
		DialogFragment newFragment = ItemsDialogFragment.newInstance(getString(R.string.shop_sort), items);
		// The target fragment lets the dialog deliver the choice to onDialogItemClick.
		newFragment.setTargetFragment(this, 0);
		newFragment.show(transaction, DIALOG_ITEMS);
	}

	/**
	 * Handle click on show map button.
	 */
	private void showMap() {
		AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
				R.string.analytics_topbar_button_click_action, R.string.analytics_branches_view_label_show_map_click);
		setMapVisibility(true);
		mIsMap = true;
		AAAAutoFragment.setActionbar();
	}

	/**
	 * Handle click on show list button.
	 */
	private void showList() {
		AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
				R.string.analytics_topbar_button_click_action, R.string.analytics_branches_view_label_show_list_click);
		setMapVisibility(false);
		mIsMap = false;
		AAAAutoFragment.setActionbar();
	}

	@Override
	public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
		runTaskCallback(new Runnable() {
			public void run() {
				// Only ShopsRequest responses update the list; every call is finished either way.
				if (call.getRequest().getClass().equals(ShopsRequest.class)) {
					ShopsResponse resp = (ShopsResponse) response;
					// Shops are saved and then reloaded from the database, so mShops holds ShopDb
					// entities. Distances must be set before sorting by distance.
					saveShops(resp.getShops().getShops());
					setShops();
					setShopDistance();
					sortByDistance();
					showItems();
					// The map was set up before the shops came, so it has no pins yet.
					if (mMap != null) {
						addMarkersToMap();
					}
				}
				mRequestManager.finishRequest(call);
			}
		});

	}
	
	private void showItems(){
		ListView lvShops = (ListView) mRootView.findViewById(R.id.lvShops);
		ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		// Unlike changeVisibility, this shows the list even when no shops came back.
		lvShops.setVisibility(View.VISIBLE);
		pbLoading.setVisibility(View.GONE);
	}

	/**
	 * Transaction for replace items in database.
	 * 
	 * @param shops
	 *            This shops will be saved in db.
	 */
	private void saveShops(ArrayList<Shop> shops) {
		Iterator<Shop> it = shops.iterator();
		// Delete and insert run in one transaction. If any save throws, endTransaction runs
		// without setTransactionSuccessful, so the earlier rows are kept.
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(ShopDb.class).execute();
			while (it.hasNext()) {
				ShopDb shopDb = new ShopDb(it.next());
				shopDb.save();
			}
			ActiveAndroid.setTransactionSuccessful();

		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Hide loading.
	 */
	private void changeVisibility() {
		ListView lvShops = (ListView) mRootView.findViewById(R.id.lvShops);
		ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		// With an empty list the progress bar stays visible.
		if (!mShops.isEmpty()) {
			lvShops.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
		runTaskCallback(new Runnable() {
			public void run() {
				showErrorDialog();
				mRequestManager.finishRequest(call);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled only on real destruction, since the instance is retained
		// across recreation.
		mRequestManager.cancelAllRequests();
		if (mInstance == this && getActivity().isFinishing()) {
			mInstance = null;
		}
	}

	/**
	 * Provides instance of ShopsFragment.
	 * 
	 * @return Fragment instance of ShopsFragment.
	 */
	public static Fragment getInstance() {
		// Single shared instance; together with setRetainInstance the same object is reused across
		// recreation.
		if (mInstance == null) {
			mInstance = new ShopsFragment();
		}
		return mInstance;
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpLocationClientIfNeeded();
		setUpMapIfNeeded();
		// The client connects on every resume and disconnects in onPause, so onConnected runs
		// again after each resume.
		mLocationClient.connect();
		setMapVisibility(mIsMap);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
				R.string.analytics_map_click_action, R.string.analytics_branches_view_label_branches_map_click);
		Shop shop = mAllMarkers.get(marker.getId());
		HashMap<String, Serializable> args = new HashMap<String, Serializable>();
		args.put(SHOP_DETAIL, shop);
		mActivity.showFragment(new ShopDetailFragment(), true, args);
		// The camera is stored so returning from the detail restores this view instead of zooming
		// to the nearest shop.
		mCameraPosition = mMap.getCameraPosition();
	}

	/**
	 * Initialize location client for getting user location.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new GoogleApiClient.Builder(getContext()).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Updates are requested with this listener, but onLocationChanged is empty. mMyPosition
		// changes only from the last known location read at connect time.
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this); // LocationListener

		if (mLocationClient != null && mLocationClient.isConnected()) {
			// getLastLocation can return null when there is no fix. mMyPosition then keeps the
			// value taken from the activity.
			if (LocationServices.FusedLocationApi.getLastLocation(mLocationClient) != null) {
				mMyPosition = new LatLng(LocationServices.FusedLocationApi.getLastLocation(mLocationClient).getLatitude(),
						LocationServices.FusedLocationApi.getLastLocation(mLocationClient).getLongitude());
				setShopDistance();
			}
		}
		zoomNearestShop();
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	/**
	 * After the map layout is done, moves the camera to the saved position,
	 * to the nearest shop, or to all shops when user location is unknown.
	 */
	@SuppressWarnings("deprecation")
	private void zoomNearestShop() {
		View mapView = mMapFragment.getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			// Camera moves wait for the first layout pass, because newLatLngBounds needs a map
			// view with a size. The listener removes itself first, so it runs once per call.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						// We check which build version we are using.
						@Override
						public void onGlobalLayout() {
							// Before JELLY_BEAN only the deprecated removal method exists.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							// A saved camera position wins over nearest-shop zooming. It is
							// assigned only in onInfoWindowClick and never cleared here, so once
							// set, every later connect restores it.
							if(mCameraPosition!=null){
								mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
							}else{
							
							if (mMyPosition != null) {
								// Show nearest shop
								LatLng shopLatLng = getNeareastShop();
								try{
									// Zoom level 13 around the nearest shop.
									mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopLatLng, 13));
								}catch(IllegalStateException e){
									//Map not attached to window manager
								}
								
							}else{
								/*
								 *  User location unknown, 
								 *	zoom to get all shops visible. 
								 */
								LatLngBounds.Builder builder = new LatLngBounds.Builder();
								for (LatLng marker : mMarkersLatLng) {
									builder.include(marker);
								}
								try{
									// build throws IllegalStateException when no point was
									// included, which happens before shops are loaded. The 50 is
									// padding in pixels around the bounds.
									LatLngBounds bounds = builder.build();
									mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
								}catch(IllegalStateException e){
									// No markers yet or map not attached to window manager
								}
							}
							}
						}
					});
		}
	}

	// Show Nearest shop on map
	private void showNearestShop() {
		AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
				R.string.analytics_topbar_button_click_action, R.string.analytics_branches_view_label_nearest_branch_click);
		@SuppressWarnings("deprecation")
		View mapView = mMapFragment.getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			if (mMyPosition != null) {
				// Show nearest shop
				LatLng shopLatLng = getNeareastShop();
				try {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopLatLng, 13));
				} catch (IllegalStateException e) {
					// Map not attached to window manager
				}
			} else {
				/*
				 * User location unknown, zoom to get all shops visible.
				 */
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (LatLng marker : mMarkersLatLng) {
					builder.include(marker);
				}
				try {
					LatLngBounds bounds = builder.build();
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
				} catch (IllegalStateException e) {
					// No markers yet or map not attached to window manager
				}
			}
		}

	}

	/**
	 * Get neareast shop from map.
	 * 
	 * @return LatLng location of nearest shop.
	 */
	private LatLng getNeareastShop() {
		Location myLocation = new Location("My location");
		myLocation.setLatitude(mMyPosition.latitude);
		myLocation.setLongitude(mMyPosition.longitude);

		// With no markers the user's own position is returned. Distances are in meters; strict
		// less-than keeps the first of equal distances.
		LatLng nearestMarker = mMyPosition;
		float d = Float.MAX_VALUE;
		for (LatLng marker : mMarkersLatLng) {
			Location markerLocation = new Location("Marker");
			markerLocation.setLatitude(marker.latitude);
			markerLocation.setLongitude(marker.longitude);
			float distance = myLocation.distanceTo(markerLocation);
			if (distance < d) {
				d = distance;
				nearestMarker = marker;
			}
		}
		return nearestMarker;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public void onDialogItemClick(DialogFragment dialog, int which) {
		// Index 0 is the alphabet item, matching the order of items in sortShops.
		if (which == 0) {
			AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
					R.string.analytics_picker_click_action, R.string.analytics_branches_view_label_sort_alphabet_click);
			sortByAlphabet();
		} else {
			AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
					R.string.analytics_picker_click_action, R.string.analytics_branches_view_label_sort_distance_click);
			sortByDistance();
		}
	}

	/*
	 * Sort by distance from user location, only when the location is known.
	 */
	private void sortByDistance() {
		// Without a position no distances were set, so the existing order is kept.
		if (mMyPosition != null) {
			Collections.sort(mShops, new DistanceComparator());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sort by ABC of shop name.
	 */
	private void sortByAlphabet() {
		Collections.sort(mShops, new AlphabetComparator());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Update calculated distance for each shop.
	 */
	private void setShopDistance() {
		if (mMyPosition != null) {
			Location myLocation = new Location("My location");
			myLocation.setLatitude(mMyPosition.latitude);
			myLocation.setLongitude(mMyPosition.longitude);

			for (ShopDb shop : mShops) {
				Location shopLocation = new Location("Shop");
				shopLocation.setLatitude(shop.getLatitude());
				shopLocation.setLongitude(shop.getLongitude());
				// Distance in meters, stored on each shop for the distance comparator and the
				// adapter.
				float distance = myLocation.distanceTo(shopLocation);
				shop.setDistance(distance);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AutoApplication.getInstance().sendView(R.string.analytics_branches_view);
	}

	public static boolean isMap() {
		return mIsMap;
	}

}
