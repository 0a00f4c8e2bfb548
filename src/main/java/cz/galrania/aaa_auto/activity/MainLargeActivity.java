package cz.galrania.aaa_auto.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.urbanairship.google.PlayServicesUtils;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.fragment.ActionDetailLargeFragment;
import cz.galrania.aaa_auto.fragment.ActionLargeFragment;
import cz.galrania.aaa_auto.fragment.DrawerFragment;
import cz.galrania.aaa_auto.fragment.HistorySearchLargeFragment;
import cz.galrania.aaa_auto.fragment.LoginLargeFragment;
import cz.galrania.aaa_auto.fragment.MessagesLargeFragment;
import cz.galrania.aaa_auto.fragment.MyAAALargeFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseLargeFragment;
import cz.galrania.aaa_auto.fragment.ProfileLargeFragment;
import cz.galrania.aaa_auto.fragment.RegistrationLargeFragment;
import cz.galrania.aaa_auto.fragment.ResetLargeFragment;
import cz.galrania.aaa_auto.fragment.SavedLargeFragment;
import cz.galrania.aaa_auto.fragment.SavedSeachLargeFragment;
import cz.galrania.aaa_auto.fragment.SearchLargeFragment;
import cz.galrania.aaa_auto.fragment.SettingsLargeFragment;
import cz.galrania.aaa_auto.fragment.WhyAAALargeFragment;
import cz.galrania.aaa_auto.utility.ContentType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tablet main screen: the drawer (DrawerFragment) and the root screens of its seven rows.
 * Search, repurchase, company info, my account and actions fill the main container
 * (R.id.activity_main_fragment). My account and actions show their content in the pane beside it
 * (R.id.activity_second_fragment), which is hidden for the other screens. The car park and the
 * shops are activities of their own, started for a result; they, like the search results, hand a
 * drawer choice ("menu_position") or an action ("action_id") back to onActivityResult. Like
 * MainActivity it keeps a last known location (handed to the shops) and reports network changes
 * and menu use as analytics events.
 */
public class MainLargeActivity extends ActionBarActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String FRAGMENT_TYPE = "fragment_type";
    private static final String MESSAGES_TYPE = "messages";
    /**
     * Keys shared with the child activities (CarListDetailLargeActivity, ShopsLargeActivity) and
     * with ActionLargeFragment.
     */
    private static final String MENU_POSITION = "menu_position";
    private static final String ACTION_ID = "action_id";
    private static final String CONTENT_TYPE = "content_type";
    private static final String LOCATION = "location";
    /**
     * Request code of the car park and shops activities. Their results, like the search results'
     * (SearchLargeFragment's code 100), are told apart by their extras, not by the code.
     */
    private static final int MENU_CODE = 200;
    private static final int CAR_PARK_POSITION = 1;
    private static final int SHOPS_POSITION = 4;
    private static final int ACTIONS_POSITION = 6;
    /**
     * Values for mConnectionType, as in MainActivity: only compared with each other.
     */
    private static final int WIFI_TYPE = 1;
    private static final int MOBILE_TYPE = 2;
    private static final int NO_CONNECTION_TYPE = 3;
    private DrawerLayout mDrawerLayout;
    private View mDrawer;
    private DrawerFragment mDrawerFragment;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mMenuTitles;
    private int mType = 0;
    /**
     * The drawer row of the root screen shown, restored after a row that starts an activity.
     */
    private int mPosition = 0;
    private boolean mIsStart = true;
    private GoogleApiClient mLocationClient;
    private LatLng mMyPosition;
    private int mConnectionType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main_large);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.left_drawer);
        // The drawer fragment is in the layout, so its view, list and phone number exist now.
        mDrawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        setMenuTitles();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                trackOpenMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // A positive FRAGMENT_TYPE extra (a push message) opens my account with the messages flag
        // set. Zero or a missing extra opens the search screen.
        mType = getIntent().getIntExtra(FRAGMENT_TYPE, 0);
        if (mType > 0) {
            selectItem(5);
        } else {
            selectItem(0);
        }

        setUpLocationClientIfNeeded();
        // The start-of-session network event is sent once, as in MainActivity.
        if (!AutoApplication.isStartTrack()) {
            trackConnectionType();
        }
    }

    /**
     * The drawer titles from the loaded Lang, else from menu_large_array, in the order the
     * DrawerFragment shows them: 0 search, 1 car park, 2 repurchase, 3 company info, 4 shops,
     * 5 my account, 6 actions.
     */
    private void setMenuTitles() {
        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            mMenuTitles = new String[]{lang.getCarSearchTitle(), lang.getCarparkTitle(),
                    lang.getCarRepurchaseTitle(), lang.getAaaAutoTitle(), lang.getAaaShops(),
                    lang.getMyAAATitle(), lang.getActionsTitle()};
        } else {
            mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        }
    }

    /**
     * Handles a drawer row. Rows 1 (car park) and 4 (shops) start their activity for a result and
     * leave the current screen; the other rows become the root screen.
     */
    public void selectItem(int position) {
        Fragment fragment = null;
        Intent intent;
        switch (position) {
            case 0:
                fragment = SearchLargeFragment.getInstance();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_search_click);
                break;
            case CAR_PARK_POSITION:
                intent = new Intent(this, CarListDetailLargeActivity.class);
                intent.putExtra(CONTENT_TYPE, ContentType.CAR_PARK);
                startActivityForResult(intent, MENU_CODE);
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_carpark_click);
                break;
            case 2:
                fragment = new NewRepurchaseLargeFragment();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_repurchase_click);
                break;
            case 3:
                fragment = new WhyAAALargeFragment();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_aaa_auto_click);
                break;
            case SHOPS_POSITION:
                intent = new Intent(this, ShopsLargeActivity.class);
                // Null until a location is known; the shops then show no distances.
                intent.putExtra(LOCATION, mMyPosition);
                startActivityForResult(intent, MENU_CODE);
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_shops_click);
                break;
            case 5:
                fragment = new MyAAALargeFragment();
                // Only a push start uses mType, once: later taps open the hub itself.
                if (mType > 0) {
                    mType = 0;
                    Bundle args = new Bundle();
                    args.putBoolean(MESSAGES_TYPE, true);
                    fragment.setArguments(args);
                }
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_my_aaa_click);
                break;
            case ACTIONS_POSITION:
                fragment = new ActionLargeFragment();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_actions_click);
                break;
            default:
                break;
        }

        if (fragment != null) {
            showRootFragment(fragment, position);
        } else {
            // The drawer marked the row tapped; the screen shown has not changed.
            setMenuPosition(mPosition);
        }
        mDrawerLayout.closeDrawer(mDrawer);
    }

    /**
     * Makes the fragment the root screen of the given drawer row: the back stack is emptied (which
     * onBackPressed relies on, as in MainActivity) and the side pane is cleared and hidden.
     */
    private void showRootFragment(Fragment fragment, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment side = fragmentManager.findFragmentById(R.id.activity_second_fragment);
        if (side != null) {
            transaction.remove(side);
        }
        transaction.replace(R.id.activity_main_fragment, fragment, fragment.getClass().getSimpleName()).commit();
        findViewById(R.id.activity_second_fragment).setVisibility(View.GONE);

        mPosition = position;
        setMenuPosition(position);
        setTitle(mMenuTitles[position]);
    }

    /**
     * Marks the drawer row of the screen shown; the root screens call it from onResume.
     */
    public void setMenuPosition(int position) {
        mDrawerFragment.setMenuPosition(position);
    }

    /**
     * Same as MainActivity.showFragment(Fragment, boolean), in the main container.
     */
    public void showFragment(Fragment fragment, boolean isBackstack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment).commit();
        }
    }

    /**
     * Shows a my-account screen (login, registration, reset, profile, messages, settings) in the
     * pane beside MyAAALargeFragment, replacing the one there without a back stack. Arguments may
     * be null.
     */
    public void showMyAAAFragment(Fragment fragment, HashMap<String, Serializable> arguments) {
        // The hub's first row (login or profile) follows a login or logout in the pane.
        Fragment hub = getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
        if (hub instanceof MyAAALargeFragment && hub.isResumed()) {
            ((MyAAALargeFragment) hub).setProfileRow();
        }
        showSideFragment(fragment, arguments);
    }

    /**
     * Opens the actions (drawer row 6) with the given action selected.
     */
    public void showActionFragment(int actionId) {
        Fragment fragment = new ActionLargeFragment();
        Bundle args = new Bundle();
        args.putInt(ACTION_ID, actionId);
        fragment.setArguments(args);
        showRootFragment(fragment, ACTIONS_POSITION);
    }

    /**
     * Shows the detail of an action (argument "action") beside the list of actions.
     */
    public void showActionDetailFragment(HashMap<String, Serializable> arguments) {
        showSideFragment(new ActionDetailLargeFragment(), arguments);
    }

    private void showSideFragment(Fragment fragment, HashMap<String, Serializable> arguments) {
        if (arguments != null) {
            Bundle args = new Bundle();
            for (Map.Entry<String, Serializable> entry : arguments.entrySet()) {
                args.putSerializable(entry.getKey(), entry.getValue());
            }
            fragment.setArguments(args);
        }
        findViewById(R.id.activity_second_fragment).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_second_fragment, fragment).commit();
    }

    /**
     * Refreshes the badge of the car park row.
     */
    public void setCarparkCount() {
        mDrawerFragment.setCarparkCount();
    }

    /**
     * Refreshes the phone number under the drawer's call button, e.g. after a market change.
     */
    public void setPhoneNumber() {
        mDrawerFragment.setPhoneNumber();
    }

    /**
     * The car park, the shops and the search results hand back either a drawer row, which is
     * opened here, or an action, which opens the actions. Back from them returns no result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra(ACTION_ID)) {
                showActionFragment(data.getIntExtra(ACTION_ID, 0));
            } else if (data.hasExtra(MENU_POSITION)) {
                selectItem(data.getIntExtra(MENU_POSITION, 0));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // As in MainActivity: with an empty back stack, Back from a root screen other than search
        // returns to search, and only from search does it leave.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && !(getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment) instanceof SearchLargeFragment)) {
            selectItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reports a menu-open event for the screen shown last, like MainActivity.trackOpenMenu; the
     * drawer itself and unlisted screens send nothing.
     */
    private void trackOpenMenu() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty() || fragments.get(fragments.size() - 1) == null) {
            return;
        }
        Class<?> shown = fragments.get(fragments.size() - 1).getClass();
        int category;
        if (shown == SearchLargeFragment.class) {
            category = R.string.analytics_search_view_category;
        } else if (shown == NewRepurchaseLargeFragment.class) {
            category = R.string.analytics_repurchase_view_category;
        } else if (shown == WhyAAALargeFragment.class) {
            category = R.string.analytics_why_aaa_view_category;
        } else if (shown == MyAAALargeFragment.class) {
            category = R.string.analytics_my_aaa_view_category;
        } else if (shown == LoginLargeFragment.class) {
            category = R.string.analytics_login_view_category;
        } else if (shown == RegistrationLargeFragment.class) {
            category = R.string.analytics_registration_view_category;
        } else if (shown == ResetLargeFragment.class) {
            category = R.string.analytics_forgot_pswd_view_category;
        } else if (shown == ProfileLargeFragment.class) {
            category = R.string.analytics_profile_view_category;
        } else if (shown == SettingsLargeFragment.class) {
            category = R.string.analytics_settings_view_category;
        } else if (shown == MessagesLargeFragment.class) {
            category = R.string.analytics_messages_view_category;
        } else if (shown == ActionLargeFragment.class) {
            category = R.string.analytics_actions_view_category;
        } else if (shown == ActionDetailLargeFragment.class) {
            category = R.string.analytics_action_detail_view_category;
        } else if (shown == SavedLargeFragment.class || shown == SavedSeachLargeFragment.class
                || shown == HistorySearchLargeFragment.class) {
            category = R.string.analytics_stored_history_view_category;
        } else {
            return;
        }
        AutoApplication.getInstance().sendEvent(category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The app icon toggles the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved and the superclass is not called, as in MainActivity
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PlayServicesUtils.isGooglePlayStoreAvailable(this)) {
            PlayServicesUtils.handleAnyPlayServicesError(this);
        }
        // Paired with the unregister in onStop.
        mIsStart = true;
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mConnReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpLocationClientIfNeeded();
        mLocationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // getLastLocation can return null before any fix; mMyPosition then keeps its value.
        if (mLocationClient != null && mLocationClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(mLocationClient) != null) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            mMyPosition = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after registering is skipped, as in MainActivity.
            if (mIsStart) {
                mIsStart = false;
                return;
            }
            NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetwork == null) {
                if (mConnectionType != NO_CONNECTION_TYPE) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_change_action, R.string.analytics_network_status_label_not_available);
                    mConnectionType = NO_CONNECTION_TYPE;
                }
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && mConnectionType != WIFI_TYPE) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_change_action, R.string.analytics_network_status_label_via_wifi);
                mConnectionType = WIFI_TYPE;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && mConnectionType != MOBILE_TYPE) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_change_action, R.string.analytics_network_status_label_via_wan);
                mConnectionType = MOBILE_TYPE;
            }
        }
    };

    /**
     * The start event with the current network type, sent once while the flag on AutoApplication
     * stays set.
     */
    private void trackConnectionType() {
        AutoApplication.setStartTrack(true);
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetwork == null) {
            AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_start_action, R.string.analytics_network_status_label_not_available);
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_start_action, R.string.analytics_network_status_label_via_wifi);
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_start_action, R.string.analytics_network_status_label_via_wan);
        }
    }
}
