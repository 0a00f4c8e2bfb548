/*
 * Shows the shops as a list. It loads them from the local database when rows exist, and otherwise
 * fetches them from the API, stores them and reloads from the database. Each shop gets a
 * straight-line distance from the current position: first the position the hosting
 * ShopsLargeActivity supplies, and later the last fused location once the location client
 * connects. The list is sorted by distance whenever a position is known, or in the order chosen in
 * a sort dialog. Item clicks and the nearest-shop menu hand the map work to the hosting activity.
 * The client is connected in onResume and disconnected in onPause.
 */
package cz.galrania.aaa_auto.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.model.LatLng;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.ShopsLargeActivity;
import cz.galrania.aaa_auto.adapter.ShopsLargeAdapter;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShopsLargeFragment extends TaskFragment implements OnApiCallListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ItemsDialogFragment.ItemsDialogListener {

    /**
     * Static, so it outlives the instance. It is set in onCreateView and nulled in onDestroyView,
     * and the visibility helpers look up their views through it, so they need a live view.
     */
    private static View mRootView;
    /**
     * Tag used to find and remove an earlier sort dialog before a new one is shown.
     */
    private final String DIALOG_ITEMS = "sort_items";
    private RequestManager mRequestManager = new RequestManager();
    private ShopsLargeAdapter mAdapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, and sorting
     * reorders it, so the adapter sees every change after notifyDataSetChanged.
     */
    private ArrayList<ShopDb> mShops = new ArrayList<>();
    /**
     * Asks for high-accuracy updates every 5000 ms.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private GoogleApiClient mLocationClient;
    /**
     * Stays null until the activity or the fused location supplies a value. While it is null,
     * distance calculation and distance sorting are skipped.
     */
    private LatLng mMyPosition;
    /**
     * Shared instance handed out by getInstance and cleared in onDestroy only when the activity is
     * finishing.
     */
    private static Fragment mInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its shop list and request manager, across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_shops_large, container, false);
        setHasOptionsMenu(true);
        // Must run before getShops, because the cached path calls notifyDataSetChanged on the
        // adapter created here.
        setView();
        // The position is read before getShops so the cached path can compute distances and sort
        // at once.
        getLocation();
        getShops();
        setUpLocationClientIfNeeded();
        getLocation();
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever menu is present so the shops menu is not added on top of earlier items.
        if (menu != null) {
            menu.clear();
        }
        inflater.inflate(R.menu.menu_shops_large, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void getLocation() {
        // Assumes the host is a ShopsLargeActivity; the position it returns may be null.
        mMyPosition = ((ShopsLargeActivity) getActivity()).getLocation();
    }

    // Uses cached shops when available, otherwise requests them from the API
    private void getShops() {
        List<ShopDb> shops = new Select()
                .from(ShopDb.class)
                .execute();
        // On the cached path the list is filled, measured and sorted right away. Otherwise the
        // request is sent with this fragment as listener, and the result arrives in
        // onApiCallRespond.
        if (shops != null && !shops.isEmpty()) {
            mShops.clear();
            mShops.addAll(shops);
            mAdapter.notifyDataSetChanged();
            setShopDistance();
            sortByDistance();
            changeVisibility();
        } else {
            ShopsRequest request = new ShopsRequest();
            mRequestManager.executeRequest(request, this);
        }
    }

    private void setShops() {
        // Reloads the rows just written by saveShops. There is no null check here, unlike in
        // getShops.
        List<ShopDb> shops = new Select()
                .from(ShopDb.class)
                .execute();
        mShops.clear();
        mShops.addAll(shops);
        mAdapter.notifyDataSetChanged();
        changeVisibility();
    }

    private void setView() {
        mAdapter = new ShopsLargeAdapter(getActivity(), mShops);

        ListView lvShops = (ListView) mRootView.findViewById(R.id.lvShops);
        lvShops.setAdapter(mAdapter);
        lvShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_list_item_click_action, R.string.analytics_branches_view_label_branch_list_click);
                // Indexing mShops by position is correct only because the adapter wraps this same
                // list in the same order.
                LatLng shopLocation = new LatLng(mShops.get(position).getLatitude(), mShops.get(position).getLongitude());
                showShop(shopLocation);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_nearest_shop:
                showNearestShop();
                break;
            case R.id.action_sort:
                sortShops();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNearestShop() {
        ((ShopsLargeActivity) getActivity()).showNearestShop();
    }

    private void showShop(LatLng shopLocation) {
        ((ShopsLargeActivity) getActivity()).showShop(shopLocation);
    }

    private void sortShops() {
        AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_branches_view_label_branch_sort_click);
        // Runs pending transactions so a dialog shown just before can be found by its tag and
        // removed.
        getFragmentManager().executePendingTransactions();

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
        if (prev != null) {
            // Removes the old dialog in the same transaction that shows the new one, so only one
            // sort dialog stays on screen.
            ft.remove(prev);
        }

        // The order matters: index 0 is alphabetical and index 1 is distance, which is how
        // onDialogItemClick reads the choice.
        CharSequence[] items = new String[]{getString(R.string.shop_sort_alphabet),
                getString(R.string.shop_sort_distance)};
        DialogFragment newFragment = ItemsDialogFragment.newInstance(getString(R.string.shop_sort), items);
        // Lets the dialog report the chosen index back to this fragment through onDialogItemClick.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, DIALOG_ITEMS);
    }

    @Override
    public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Only the shops request gets the list handling, but finishRequest runs for every
                // call.
                if (call.getRequest().getClass().equals(ShopsRequest.class)) {
                    ShopsResponse resp = (ShopsResponse) response;

                    // The order is required: save to the database, reload mShops from it, compute
                    // distances, then sort, since sortByDistance compares the distances just set.
                    saveShops(resp.getShops().getShops());
                    setShops();
                    setShopDistance();

                    sortByDistance();
                    // Unlike changeVisibility, this shows the list even when it is empty, and then
                    // asks the activity to set up its map.
                    showItems();
                }
                mRequestManager.finishRequest(call);
            }
        });
    }

    private void showItems() {
        ListView lvShops = (ListView) mRootView.findViewById(R.id.lvShops);
        ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
        lvShops.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);

        ((ShopsLargeActivity) getActivity()).initMap();
    }

    // Replaces all stored shops with the given ones in a single transaction
    private void saveShops(ArrayList<Shop> shops) {
        Iterator<Shop> it = shops.iterator();

        // The delete and all inserts share one transaction. If any save throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the previous rows
        // stay.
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

    private void changeVisibility() {
        ListView lvShops = (ListView) mRootView.findViewById(R.id.lvShops);
        ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
        // An empty list leaves the progress bar showing.
        if (!mShops.isEmpty()) {
            lvShops.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                showErrorDialog();
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests still tracked by the manager when the fragment is destroyed.
        mRequestManager.cancelAllRequests();
        // The shared instance is dropped only when the activity is finishing, so a recreated
        // activity gets this retained fragment back from getInstance.
        if (mInstance == this && getActivity().isFinishing()) {
            mInstance = null;
        }
    }

    public static Fragment getInstance() {
        if (mInstance == null) {
            mInstance = new ShopsLargeFragment();
        }

        return mInstance;
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpLocationClientIfNeeded();
        // Connects on every resume; onConnected then starts updates and reads the last location.
        mLocationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            // Checked for null because onPause may run before the client exists.
            mLocationClient.disconnect();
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
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates are delivered to this fragment, but onLocationChanged is empty, so only the last
        // known location below changes the position.
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this);
        // getLastLocation can return null when there is no fix yet; the earlier position is then
        // kept.
        if (mLocationClient != null && mLocationClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(mLocationClient) != null) {
            mMyPosition = new LatLng(
                    LocationServices.FusedLocationApi.getLastLocation(mLocationClient).getLatitude(),
                    LocationServices.FusedLocationApi.getLastLocation(
                            mLocationClient).getLongitude());
            // Distances are refreshed but the list is not re-sorted here.
            setShopDistance();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDialogItemClick(DialogFragment dialog, int which) {
        // Any index other than 0 is treated as the distance choice.
        if (which == 0) {
            AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_picker_click_action, R.string.analytics_branches_view_label_sort_alphabet_click);

            sortByAlphabet();
        } else {
            AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_picker_click_action, R.string.analytics_branches_view_label_sort_distance_click);
            sortByDistance();
        }
    }

    private void sortByDistance() {
        // Without a position the distances were never set, so the current order is kept.
        if (mMyPosition != null) {
            Collections.sort(mShops, new DistanceComparator());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void sortByAlphabet() {
        Collections.sort(mShops, new AlphabetComparator());
        mAdapter.notifyDataSetChanged();
    }

    private void setShopDistance() {
        if (mMyPosition != null) {
            // distanceTo returns meters. For example, a shop 0.01° of latitude north of the
            // position gets about 1112.
            Location myLocation = new Location("My location");
            myLocation.setLatitude(mMyPosition.latitude);
            myLocation.setLongitude(mMyPosition.longitude);
            for (ShopDb shop : mShops) {
                Location shopLocation = new Location("Shop");
                shopLocation.setLatitude(shop.getLatitude());
                shopLocation.setLongitude(shop.getLongitude());
                float actualDistance = myLocation.distanceTo(shopLocation);
                shop.setDistance(actualDistance);
            }
            // Redraws the rows so the new distances appear.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the branches screen view to analytics on every start.
        AutoApplication.getInstance().sendView(R.string.analytics_branches_view);
    }
}
