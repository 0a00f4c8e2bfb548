package cz.galrania.aaa_auto.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.entity.Shop;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.task.TaskFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows one shop with a custom pin, plus pins for shops in other cities. Tapping the current
 * shop's info window goes back; tapping another opens that shop's detail.
 */
public class MapDetailFragment extends TaskFragment implements
		GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    private ArrayList<ShopDb> mShops = new ArrayList<ShopDb>();
	private GoogleMap mMap;
    private final String SHOP_DETAIL = "shop_detail";
    private final String SHOP_MAP = "shop_map";
	/**
	 * The root view is static, so a new instance reuses the view inflated earlier. That view must
	 * first be detached from its old parent before it can be returned again.
	 */
	private static View mRootView;
	private static ArrayList<LatLng> mMarkersLatLng = new ArrayList<LatLng>();
	private static Map<String, Shop> mAllMarkers = new HashMap<String, Shop>();
	private Shop mShop;
	private SupportMapFragment mMapFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* fix - inflate exception */
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
				parent.removeView(mRootView);
		}
		try {
			// If inflating fails, mRootView keeps the earlier view and that view is returned.
			mRootView = inflater.inflate(R.layout.fragment_map_detail,
					container, false);
		} catch (InflateException e) {
		}

		setHasOptionsMenu(true);

		mMapFragment = ((SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.frDetailMap));
		// mShop must be read before the map is set up, because the markers and the camera use it.
		getData();
		// After a restore, the child map fragment may already hold a map.
		if (savedInstanceState != null) {
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				mMap.clear();
				setUpMap();
				zoomMarker();
			}
		}

		setUpMapIfNeeded();

		return mRootView;
	}

	/**
	 * Sets up the map if it is possible to do so and the map has not already
	 * been instantiated. This will ensure that we only ever call
	 * {@link #setUpMap()} once when {@link #mMap} is not null.
	 * <p>
	 * It is also called in {@link #onResume()}.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// getMap may return null while the map is unavailable. setUpMapIfNeeded runs again in
			// onResume to retry, and setUpMap runs at most once per non-null map.
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				setUpMap();

				zoomMarker();

			}
		}
	}

	private void zoomMarker() {

		// The camera move waits for the map view's next global layout. The listener removes itself
		// so the move happens only once, at zoom level 13.
		final View mapView = mMapFragment.getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@SuppressWarnings("deprecation")
						// We use the new method when supported
						@Override
						public void onGlobalLayout() {
							// The removal method was renamed in API 16, so older versions use the
							// deprecated name.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}

							mMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(new LatLng(mShop.getLatitude(), mShop
											.getLongitude()), 13));
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * Adds the info window listener and the markers, and asks for onMapReady, which applies the
	 * map settings.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
		mMap.setOnInfoWindowClickListener(this);
		mMapFragment.getMapAsync(this);

		addMarkersToMap();

	}

	/**
	 * Adds the marker of the current shop and markers of the other shops.
	 */
	private void addMarkersToMap() {
		// Uses a custom icon.
		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(mShop.getLatitude(),
                        mShop.getLongitude()))
                .title(mShop.getName())
                .snippet(mShop.getStreet() + ", " + mShop.getPostal() + " " + mShop.getCity())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icn_aaa_mappin)));

		// add remaining shops
		addShops();

	}

	/**
	 * Adds markers to the map with shops
	 */
	private void addShops() {

        // When the query returns nothing, mShops keeps its previous contents.
        getShops();

        // These lists are static, so entries from an earlier instance are dropped before
        // refilling.
        mMarkersLatLng.clear();
        mAllMarkers.clear();

        Iterator<ShopDb> it = mShops.iterator();
        while(it.hasNext()) {
            ShopDb shop = it.next();

            // Shops in the current shop's city are skipped, which keeps the current shop from
            // getting a second pin. Other shops in that city get no pin either.
            if(!shop.getCity().equalsIgnoreCase(mShop.getCity())) {
                Marker marker = mMap
                        .addMarker(new MarkerOptions()
                                .position(new LatLng(shop.getLatitude(), shop.getLongitude()))
                                .title(shop.getName())
                                .snippet(shop.getStreet() + ", " + shop.getPostal() + " " + shop.getCity())
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.icn_aaa_mappin)));

                mMarkersLatLng.add(new LatLng(shop.getLatitude(), shop
                        .getLongitude()));

                // Markers are keyed by marker id, so each pin maps to its own shop.
                mAllMarkers.put(marker.getId(), new Shop(shop));
            }
        }
	}

    private void getShops() {
        List<ShopDb> shops = new Select().from(ShopDb.class).execute();

        if(shops != null && !shops.isEmpty()) {
            mShops.clear();
            mShops.addAll(shops);
        }
    }

	private void getData() {
		// Requires arguments with a Shop stored under "shop_map".
		mShop = (Shop) getArguments().getSerializable(SHOP_MAP);

	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(menu != null) {
			menu.clear();
		}

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

        AutoApplication.getInstance().sendEvent(R.string.analytics_map_view_category,
                                                R.string.analytics_map_click_action,
                                                R.string.analytics_map_view_label_branch_click);

		// the current shop goes back to its detail
		if (!mAllMarkers.containsKey(marker.getId())) {
			getFragmentManager().popBackStack();

		} else {
			// open detail of another branch
			MainActivity activity = (MainActivity) getActivity();
			Shop shop = mAllMarkers.get(marker.getId());
			HashMap<String, Serializable> map = new HashMap<String, Serializable>();
			map.put(SHOP_DETAIL, shop);
			activity.showFragment(new ShopDetailFragment(), true, map);
		}
	}

    @Override
    public void onStart()
    {
        super.onStart();
        AutoApplication.getInstance().sendView(R.string.analytics_map_view);
    }

	@Override
	public void onMapReady(GoogleMap map) {
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		map.setMyLocationEnabled(true);

		map.setTrafficEnabled(true);
		map.setIndoorEnabled(true);
		map.setBuildingsEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
	}
}
