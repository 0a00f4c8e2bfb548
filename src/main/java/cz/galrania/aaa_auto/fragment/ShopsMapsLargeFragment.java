package cz.galrania.aaa_auto.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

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
import cz.galrania.aaa_auto.activity.ShopsLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.ShopsRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.ShopsResponse;
import cz.galrania.aaa_auto.entity.Shop;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Logcat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopsMapsLargeFragment extends TaskFragment implements OnApiCallListener,
GoogleMap.OnInfoWindowClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
LocationListener {

    /**
     * These fields are static so the inflated view, the map fragment and the marker lookups
     * outlive any one fragment instance and are shared by every instance.
     */
    private static View mRootView;
    private static MapFragment mMapFragment;
    private static CameraPosition mCameraPosition;
    private static ArrayList<LatLng> mMarkersLatLng = new ArrayList<LatLng>();
    private static Map<String, Shop> mAllMarkers = new HashMap<String, Shop>();
    private static boolean mIsMap = true;

    /** Location update request settings. */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000) // 5 seconds
            .setFastestInterval(16) // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Provides access to location service.
     */
    private GoogleApiClient mLocationClient;
    private GoogleMap mMap;
    private RequestManager mRequestManager = new RequestManager();
    private LatLng mMyPosition;
    /** Shops loaded from local DB. */
    private ArrayList<ShopDb> mShops = new ArrayList<ShopDb>();
    private static Fragment mInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mShops, mMap and mRequestManager across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Prevent exception on double inflating map view
        if(mRootView != null) {
            // A view can have only one parent, so the reused root must be detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if(parent != null)
                parent.removeView(mRootView);
        }

        // If inflating fails because the map fragment id is already registered, the view kept in
        // mRootView from the earlier inflate is returned instead.
        try {
            mRootView = inflater.inflate(R.layout.fragment_shops_map_large, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }
        setHasOptionsMenu(true);

        // The map lives in the activity's framework FragmentManager, not the support one, and can
        // be looked up only after the layout holding it is inflated.
        mMapFragment = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.frMap));
        // Preserve map view in config changing
        if (savedInstanceState == null) {
            mMapFragment.setRetainInstance(true);
        } else {
            mMap = mMapFragment.getMap();
        }

        setMapVisibility(mIsMap);
        initMap();

        return mRootView;
    }

    /** Initial start of map. */
    public void initMap() {
        // The position is read before getShops so that setShopDistance can use it.
        getLocation();
        getShops();
        setUpLocationClientIfNeeded();
        // Load again if location changed
        getLocation();
        // Markers are built from mShops, so getShops must have run before this call.
        setUpMapIfNeeded();
    }

    /** Get location from the activity. */
    private void getLocation() {
        mMyPosition = ((ShopsLargeActivity) getActivity()).getLocation();
    }

    /**
     * Sets map visibility status.
     * @param newMapVisibility Set to true if map will be visible.
     */
    public static void setMapVisibility(boolean newMapVisibility) {
        // This does nothing until a map fragment has been found in onCreateView.
        if(mMapFragment != null) {
            if (newMapVisibility) {
                mMapFragment.getView().setVisibility(View.VISIBLE);
            } else {
                mMapFragment.getView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Obtains the map from the map fragment if it has not been obtained yet and sets it up.
     * If the map already exists, it is set up again and zoomed to the nearest shop.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapFragment.
            mMap = mMapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        } else {
            // A map obtained earlier is set up again from mShops and zoomed right away; a newly
            // obtained map is zoomed later from onConnected.
            setUpMap();
            zoomNearestShop();
        }
    }

    /**
     * Sets the info window click listener and adds shop markers to the map.
     * <p>
     * This should only be called when the map is not null.
     */
    private void setUpMap() {
        // Clicking at info window
        mMap.setOnInfoWindowClickListener(this);
        addMarkersToMap();
    }

    /** Add marks to the map and list of markers for later use. */
    private void addMarkersToMap() {
        // Reset markers, also those on the map: it is set up again on resume and when the shops
        // come from the server.
        mMap.clear();
        mMarkersLatLng.clear();
        mAllMarkers.clear();
        Logcat.e("Shops2 " + mShops.size());
        for (Iterator<ShopDb> iterator = mShops.iterator(); iterator.hasNext();) {
            ShopDb shop = iterator.next();
            // Add a marker
            Marker marker = mMap.addMarker(new MarkerOptions()
            .position(new LatLng(shop.getLatitude(), shop.getLongitude()))
            .title(shop.getName())
            .snippet(shop.getStreet() + ", " + shop.getPostal() + " " + shop.getCity())
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_aaa_mappin)));

            // mMarkersLatLng keeps the same order as mShops and is what the zoom and nearest-shop
            // code search.
            mMarkersLatLng.add(new LatLng(shop.getLatitude(), shop.getLongitude()));
            // Markers are keyed by marker id, so each pin maps to its own shop.
            mAllMarkers.put(marker.getId(), new Shop(shop));
        }

    }

    /** Get shops from local DB. */
    private void getShops() {
        List<ShopDb> shops = new Select().from(ShopDb.class).execute();
        // A null or empty result leaves the previously loaded shops in place.
        if (shops != null && !shops.isEmpty()) {
            mShops.clear();
            mShops.addAll(shops);
            Logcat.e("Shops " + mShops.size());
            setShopDistance();
        }
    }

    /** Reload shops from local DB. */
    private void setShops() {
        List<ShopDb> shops = new Select().from(ShopDb.class).execute();
        mShops.clear();
        mShops.addAll(shops);
    }

    /* (non-Javadoc)
     * @see cz.galrania.aaa_auto.client.OnApiCallListener#onApiCallRespond(cz.galrania.aaa_auto.client.ApiCall, cz.galrania.aaa_auto.client.ResponseStatus, cz.galrania.aaa_auto.client.response.Response)
     */
    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus responseStatus,
            final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Only shop list responses change data; every other call is just finished.
                if (call.getRequest().getClass().equals(ShopsRequest.class)) {
                    ShopsResponse resp = (ShopsResponse) response;
                    // The order matters: the server list replaces the table, mShops is reloaded
                    // from it, and then distances are recalculated for the new rows.
                    saveShops(resp.getShops().getShops());
                    setShops();
                    setShopDistance();
                    if (mMap != null) {
                        addMarkersToMap();
                    }
                }
                // Remove reference from request manager so we can get new ApiCall for a new one.
                mRequestManager.finishRequest(call);
            }
        });

    }

    /* (non-Javadoc)
     * @see cz.galrania.aaa_auto.client.OnApiCallListener#onApiCallFail(cz.galrania.aaa_auto.client.ApiCall, cz.galrania.aaa_auto.client.ResponseStatus, boolean)
     */
    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus responseStatus, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                showErrorDialog();
                // Remove reference from request manager so we can get new ApiCall for a new one.
                mRequestManager.finishRequest(call);
            }
        });

    }

    /** Save shops to DB.
     * @param shops Array with all shops.
     */
    private void saveShops(ArrayList<Shop> shops) {
        Iterator<Shop> i = shops.iterator();
        // The delete and all inserts commit together; if any save throws, the transaction ends
        // without success and the old rows stay.
        ActiveAndroid.beginTransaction();
        try {
            // The whole table is cleared first so it holds exactly the server's list with no stale
            // shops.
            new Delete().from(ShopDb.class).execute();
            while (i.hasNext()) {
                Shop shop = i.next();
                ShopDb shopDb = new ShopDb(shop);
                shopDb.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so that no callback arrives for a destroyed fragment.
        mRequestManager.cancelAllRequests();
        if (mInstance == this && getActivity().isFinishing()) {
            mInstance = null;
        }
    }

    /**
     * A single instance is reused, so the same fragment is returned on every call.
     */
    public static Fragment getInstance() {
        if(mInstance == null) {
            mInstance  = new ShopsMapsLargeFragment();
        }

        return mInstance;
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpLocationClientIfNeeded();
        setUpMapIfNeeded();
        // Connecting on every resume pairs with the disconnect in onPause; onConnected then
        // requests updates and zooms.
        mLocationClient.connect();
        setMapVisibility(mIsMap);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop receiving location updates when fragment goes out of scope
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    /**
     * Open map with marker when clicking at info window.
     * @param marker Clicked marker.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
                R.string.analytics_map_click_action, R.string.analytics_branches_view_label_branches_map_click);
        Shop shop = mAllMarkers.get(marker.getId());
        // The geo URI puts the shop in the query, for example "geo:0,0?q=50.08,14.42", so the map
        // app drops a pin there.
        String uriM = "geo:0,0?q=" + String.valueOf(shop.getLatitude()) + ","
                + String.valueOf((shop.getLongitude()));
        Uri uri = Uri.parse(uriM);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        // The intent is started only when some app can handle it, since startActivity would
        // otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
        }
    }

    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(getContext())
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Request location updates on client connection
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST,
                this);
        // Call up to date location
        if (mLocationClient != null && mLocationClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(mLocationClient) != null) {
            // getLastLocation can return null when there is no fix yet, which the check above
            // guards against.
            mMyPosition = new LatLng(LocationServices.FusedLocationApi.getLastLocation(mLocationClient).getLatitude(),
                    LocationServices.FusedLocationApi.getLastLocation(mLocationClient).getLongitude());
            setShopDistance();
        }

        // Zooming runs even without a position; it then falls back to showing all markers.
        zoomNearestShop();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /** Zoom to show my location and the shops. */
    @SuppressWarnings("deprecation")
    private void zoomNearestShop() {
        final View mapView = mMapFragment.getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            // Camera moves wait for layout, because newLatLngBounds with padding throws
            // IllegalStateException while the map view has no size.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi") // We check which build version we are using.
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so it runs only once; before Jelly Bean the
                    // method had the older name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Order of preference: a saved camera position, then the shop nearest the
                    // user, then all markers.
                    if (mCameraPosition != null) {
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
                    } else if (mMyPosition != null) {
                        LatLng shopLatLng = getNeareastShop();
                        try {
                            // Zoom 13 frames the area around a single shop.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopLatLng, 13));
                        } catch (IllegalStateException e) {
                        }
                    }
                    else {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        boolean isMarker = false;
                        // Zoom to all markers
                        for (Iterator<LatLng> iterator = mMarkersLatLng.iterator(); iterator.hasNext();) {
                            LatLng latLng = iterator.next();
                            builder.include(latLng);
                            isMarker = true;
                        }
                        // LatLngBounds.Builder.build throws when nothing was included, so bounds
                        // are built only when there is at least one marker.
                        if (isMarker) {
                            LatLngBounds bounds = builder.build();
                            try {
                                // The 50 pixel padding keeps edge markers from touching the map
                                // border.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            } catch (IllegalStateException e) {
                            }
                        }
                    }
                }
            });
        }
    }

    /** Zoom to show nearest shop. */
    public void showNearestShop() {
        AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
                R.string.analytics_topbar_button_click_action, R.string.analytics_branches_view_label_nearest_branch_click);
        View mapView = mMapFragment.getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            // Unlike zoomNearestShop, this does not wait for layout; an IllegalStateException from
            // an unsized map is just ignored.
            if (mMyPosition != null) {
                LatLng shopLatLng = getNeareastShop();
                try {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopLatLng, 13));
                } catch (IllegalStateException e) {
                }
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Zoom to all markers
                for (Iterator<LatLng> iterator = mMarkersLatLng.iterator(); iterator.hasNext();) {
                    LatLng latLng = iterator.next();
                    builder.include(latLng);
                }
                try {
                    // Building bounds without any marker throws IllegalStateException
                    LatLngBounds bounds = builder.build();
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    /**
     * Zoom to show given shop.
     * @param shopLocation Location, where camera should be aimed.
     */
    public void showShop(LatLng shopLocation) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
                R.string.analytics_topbar_button_click_action, R.string.analytics_branches_view_label_nearest_branch_click);
        View mapView = mMapFragment.getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            try {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopLocation, 13));
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Get nearest shop from mMarkersLatLng.
     * @return nearest shop's LatLng
     */
    private LatLng getNeareastShop() {
        // Location objects are used only for distanceTo, which returns metres; the provider names
        // are only labels.
        Location myLocation = new Location("My location");
        myLocation.setLatitude(mMyPosition.latitude);
        myLocation.setLongitude(mMyPosition.longitude);
        // With no markers, the user's own position is returned and the camera centres on it.
        LatLng nearestMarker = mMyPosition;
        float distance = Float.MAX_VALUE;
        for (Iterator<LatLng> iterator = mMarkersLatLng.iterator(); iterator.hasNext();) {
            LatLng latLng = iterator.next();
            Location shopLocation = new Location("Marker");
            shopLocation.setLatitude(latLng.latitude);
            shopLocation.setLongitude(latLng.longitude);
            float actualDistance = myLocation.distanceTo(shopLocation);
            // The strict comparison keeps the first marker when distances are equal.
            if (actualDistance <  distance) {
                distance = actualDistance;
                nearestMarker = latLng;
            }
        }

        return nearestMarker;
    }

    /** Set shop's distances from user's location in mShops items. */
    private void setShopDistance() {
        // Without a known position, the stored distances are left unchanged.
        if (mMyPosition != null) {
            Location myLocation = new Location("My location");
            myLocation.setLatitude(mMyPosition.latitude);
            myLocation.setLongitude(mMyPosition.longitude);
            for (Iterator<ShopDb> iterator = mShops.iterator(); iterator.hasNext();) {
                ShopDb shop = iterator.next();
                Location shopLocation = new Location("Shop");
                shopLocation.setLatitude(shop.getLatitude());
                shopLocation.setLongitude(shop.getLongitude());
                float actualDistance = myLocation.distanceTo(shopLocation);
                // The distance is stored in metres, as returned by distanceTo.
                shop.setDistance(actualDistance);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AutoApplication.getInstance().sendView(R.string.analytics_branches_view);
    }

    /**
     * Return true if we want to map to be shown.
     * @return True if map is the state most wanted.
     */
    public static boolean isMap() {
        return mIsMap;
    }

}
