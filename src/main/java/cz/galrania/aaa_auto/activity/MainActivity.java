/*
 * Hosts a navigation drawer and a single fragment container, swapping the visible screen through
 * selectItem, which clears the back stack, or through showFragment, which can push onto it. Drawer
 * titles come from the language singleton or a resource array, and the phone number shown in the
 * drawer and used by the call row is looked up from stored Stock rows for the current market. A
 * Google API location client connects in onResume and disconnects in onPause, caching the last
 * known position for getLocation. A connectivity receiver registered between onStart and onStop
 * sends analytics events when the network type changes. onCreate must build the navigation items
 * before selectItem and setCarparkCount run, because both index into them.
 */
package cz.galrania.aaa_auto.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.urbanairship.google.PlayServicesUtils;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.adapter.NavigationAdapter;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.NavigationItem;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.fragment.AAAAutoFragment;
import cz.galrania.aaa_auto.fragment.ActionDetailFragment;
import cz.galrania.aaa_auto.fragment.ActionFragment;
import cz.galrania.aaa_auto.fragment.BookCarFragment;
import cz.galrania.aaa_auto.fragment.CalcFragment;
import cz.galrania.aaa_auto.fragment.CarDetailFragment;
import cz.galrania.aaa_auto.fragment.CarParkFragment;
import cz.galrania.aaa_auto.fragment.ContactFormFragment;
import cz.galrania.aaa_auto.fragment.ContactsFragment;
import cz.galrania.aaa_auto.fragment.HistorySearchFragment;
import cz.galrania.aaa_auto.fragment.ImageFragment;
import cz.galrania.aaa_auto.fragment.LoginFragment;
import cz.galrania.aaa_auto.fragment.MapDetailFragment;
import cz.galrania.aaa_auto.fragment.MessagesFragment;
import cz.galrania.aaa_auto.fragment.MyAAAFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseFragment;
import cz.galrania.aaa_auto.fragment.ProfileFragment;
import cz.galrania.aaa_auto.fragment.RegistrationFragment;
import cz.galrania.aaa_auto.fragment.ResetFragment;
import cz.galrania.aaa_auto.fragment.SavedFragment;
import cz.galrania.aaa_auto.fragment.SavedSeachFragment;
import cz.galrania.aaa_auto.fragment.SearchFragment;
import cz.galrania.aaa_auto.fragment.SearchResultFragment;
import cz.galrania.aaa_auto.fragment.SettingsFragment;
import cz.galrania.aaa_auto.fragment.ShopDetailFragment;
import cz.galrania.aaa_auto.fragment.ShopsFragment;
import cz.galrania.aaa_auto.fragment.WhyAAAFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActionBarActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Intent extra key read in onCreate; a positive int stored under it makes the activity open
     * drawer position 4 instead of the search screen.
     */
    private static final String FRAGMENT_TYPE = "fragment_type";
    /**
     * Argument key set to true on the MyAAAFragment when that screen is opened because of the
     * intent extra.
     */
    private static final String MESSAGES_TYPE = "messages";
    /**
     * Codes kept in mConnectionType so that the receiver reports each change of network type only
     * once; the initial -1 matches none of them, so the first change it handles is always
     * reported.
     */
    private static final int WIFI_TYPE = 1;
    private static final int MOBILE_TYPE = 2;
    private static final int NO_CONNECTION_TYPE = 3;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationAdapter mAdapter;
    /**
     * Order matches the selectItem switch: index 0 is search, 1 is carpark (the only item given a
     * count), 2 is repurchase, 3 is AAAAuto, 4 is MyAAA and 5 is actions.
     */
    private ArrayList<NavigationItem> mNavigationItems = new ArrayList<>();
    private CharSequence mTitle;
    /**
     * Loaded from resources in onCreate, then replaced by setNavigationItems; selectItem reads the
     * title at the selected position from it.
     */
    private String[] mMenuTitles;
    /**
     * Drawer panel view that selectItem closes after each selection.
     */
    private RelativeLayout mDrawer;
    /**
     * Copied from the intent extra in onCreate and reset to 0 by selectItem once it has been used.
     */
    private int mType = 0;
    /**
     * Set to true in onStart, just before the receiver is registered, so the receiver ignores the
     * broadcast that can arrive right after registration and reports only later changes.
     */
    private boolean mIsStart = true;
    /**
     * Created lazily by setUpLocationClientIfNeeded, connected in every onResume and disconnected
     * in every onPause.
     */
    private GoogleApiClient mLocationClient;
    /**
     * Stays null until onConnected finds a last known location; getLocation returns it unchanged,
     * so callers must handle null.
     */
    private LatLng mMyPosition;
    /**
     * Last network type the receiver reported; compared before each event so that repeated
     * broadcasts for the same type send nothing.
     */
    private int mConnectionType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, otherwise the framework
        // rejects the request.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        mTitle = getTitle();
        // Fallback titles; setNavigationItems below overwrites this array when a language object
        // is available.
        mMenuTitles = getResources().getStringArray(R.array.menu_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
        mDrawer = (RelativeLayout) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        // Must come before selectItem and setCarparkCount: both read mMenuTitles, mNavigationItems
        // or mAdapter, which are filled here.
        setNavigationItems();
        // Runs a database query for Stock rows; the label stays empty when none matches the stored
        // market.
        setPhoneNumber();

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Ties the drawer to the action bar home button; opening the drawer also sends an
        // analytics event for whichever screen is showing.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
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

        // Defaults to 0 when the extra is absent. For example, an extra of 1 leads to
        // selectItem(4) with the messages argument, while 0 or a negative value opens search.
        mType = getIntent().getIntExtra(FRAGMENT_TYPE, 0);
        if (mType > 0) {
            selectItem(4);
        } else {
            selectItem(0);
        }

        setCallButton();
        // Counts stored Car rows into navigation item 1, which exists only because
        // setNavigationItems has already run.
        setCarparkCount();
        setUpLocationClientIfNeeded();
        // The static flag in AutoApplication is set by trackConnectionType, so the start-up
        // network event is sent by the first MainActivity only and later instances skip it while
        // the flag stays set.
        if(!AutoApplication.isStartTrack()) {
            trackConnectionType();
        }
    }

    /**
     * Writes the getPhoneNumber result into the drawer label; it is public, so other code can
     * refresh the label after the market or the Stock data changes.
     */
    public void setPhoneNumber(){
        RobotoTextView tvPhoneNumber = (RobotoTextView) findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setText(getPhoneNumber());
    }

    /**
     * Treats the last entry in the fragment manager's list as the current screen and sends a "menu
     * opened from top bar" event whose category is chosen by that screen's exact class. Subclasses
     * do not match, and a class not listed sends nothing.
     */
    private void trackOpenMenu(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If the last slot of the fragment list is null, no event is sent.
        if(fragmentManager != null && fragmentManager.getFragments() != null
                && fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1) != null){
            if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SearchFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SearchResultFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CarDetailFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ImageFragment.class){
                // ImageFragment reports under the car detail category, so image viewing counts as
                // part of car detail.
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CalcFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == BookCarFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CarParkFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == NewRepurchaseFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ContactsFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == WhyAAAFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_why_aaa_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ShopsFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ShopDetailFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == MapDetailFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_map_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == AAAAutoFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == LoginFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == MyAAAFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_my_aaa_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ProfileFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SettingsFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == MessagesFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_messages_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ActionFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_actions_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ActionDetailFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_action_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SavedFragment.class){
                // SavedFragment, SavedSeachFragment and HistorySearchFragment all share the
                // stored-history category.
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SavedSeachFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == HistorySearchFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ContactFormFragment.class){
                // Shares the contacts category with ContactsFragment.
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == RegistrationFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ResetFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_forgot_pswd_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
        }
    }

    /**
     * Wires the drawer's call row to callNumber, which opens the dialer with the market's phone
     * number.
     */
    private void setCallButton() {
        RelativeLayout rlCallButton = (RelativeLayout) findViewById(R.id.left_drawer_call);
        rlCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber();
            }
        });
    }

    /**
     * Builds the six drawer entries. With a language object, titles are added in the fixed order
     * that the selectItem switch expects; without one, the resource array is used, and it must
     * follow the same order.
     */
    private void setNavigationItems() {
        Lang lang = LangSingleton.getInstance().getLang();

        if (lang != null) {
            ArrayList<String> titles = new ArrayList<>();
            titles.add(lang.getCarSearchTitle());
            titles.add(lang.getCarparkTitle());
            titles.add(lang.getCarRepurchaseTitle());
            titles.add(lang.getAaaAutoTitle());
            titles.add(lang.getMyAAATitle());
            titles.add(lang.getActionsTitle());

            // toArray fills the array sized here with the six titles.
            mMenuTitles = new String[titles.size()];
            mMenuTitles = titles.toArray(mMenuTitles);
        } else {
            mMenuTitles = getResources().getStringArray(R.array.menu_array);
        }

        // Appends one NavigationItem per title to the shared list that the adapter below displays
        // and that setCarparkCount later updates.
        for (String item : mMenuTitles) {
            mNavigationItems.add(new NavigationItem(item));
        }

        mAdapter = new NavigationAdapter(this, mNavigationItems);
        mDrawerList.setAdapter(mAdapter);
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only delegates; the drawer state does not change the menu here.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A failed connection leaves mMyPosition as it was, so getLocation keeps returning null or the
     * last position found.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen for a drawer position. It highlights the entry, picks the fragment, sends a
     * menu-click event, empties the back stack and replaces the container, then sets the title and
     * closes the drawer.
     */
    public void selectItem(int position) {
        Fragment fragment;
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(position);
        }

        switch (position) {
            case 0:
                // Search and carpark come from getInstance; the other entries build a new fragment
                // on every selection.
                fragment = SearchFragment.getInstance();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_search_click);
                break;
            case 1:
                fragment = CarParkFragment.getInstance();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_carpark_click);
                break;
            case 2:
                fragment = new NewRepurchaseFragment();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_repurchase_click);
                break;
            case 3:
                fragment = new AAAAutoFragment();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_aaa_auto_click);
                break;
            case 4:
                fragment = new MyAAAFragment();
                // Only the MyAAA entry uses mType, once: later drawer taps open the hub itself.
                if (mType > 0) {
                    mType = 0;
                    Bundle args = new Bundle();
                    args.putBoolean(MESSAGES_TYPE, true);
                    fragment.setArguments(args);
                }
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_my_aaa_click);
                break;
            case 5:
                fragment = new ActionFragment();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_actions_click);
                break;
            // Positions outside 0 to 5 fall back to the search fragment without sending an event.
            default:
                fragment = SearchFragment.getInstance();
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with the inclusive flag pops every back stack entry, so each drawer
        // selection starts a fresh history and Back is then handled by onBackPressed.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Tagged with the simple class name, the same tag showFragment uses when it adds to the
        // back stack.
        fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment, fragment.getClass().getSimpleName()).commit();

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        // The title comes from the same position in mMenuTitles, so titles and switch cases must
        // stay in the same order.
        setTitle(mMenuTitles[position]);
        mDrawerLayout.closeDrawer(mDrawer);
    }

    private void callNumber() {
        // The call is tracked before the number is looked up, so it is recorded even when the
        // number is empty.
        AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_call_click);
        String number = getPhoneNumber();
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call and needs
        // no call permission.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        // startActivity would throw if no activity handles the intent, so the dialer is opened
        // only when one resolves.
        if (callIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    /**
     * Loads every Stock row with an ActiveAndroid Select and returns the phone of the first row
     * whose country id equals the stored market, ignoring letter case. It returns an empty string
     * when no row matches or the table is empty.
     */
    private String getPhoneNumber() {
        List<Stock> stocks = new Select().from(Stock.class).execute();

        String number = "";
        Preferences pref = new Preferences(this);
        for (Stock stock : stocks) {
            if (stock.getCountryId().equalsIgnoreCase(pref.getMarket())) {
                // Appending to the empty string yields just this phone; the break stops at the
                // first match, so later rows for the same market are ignored.
                number += stock.getPhone();
                break;
            }
        }
        return number;
    }

    /**
     * With isBackstack true, the fragment is tagged and pushed under its simple class name, so
     * Back returns to the previous screen. With false, it replaces the current screen untagged and
     * adds no history entry.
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
     * Copies every map entry into a Bundle as a Serializable and sets it as the fragment's
     * arguments before the transaction is committed, which the support library requires before the
     * fragment is added. The transaction then follows the same two paths as the two-argument
     * overload.
     */
    public void showFragment(Fragment fragment, boolean isBackstack, HashMap<String, Serializable> listArguments) {
        Bundle args = new Bundle();
        for (Map.Entry<String, Serializable> entry : listArguments.entrySet()) {
            args.putSerializable(entry.getKey(), entry.getValue());
        }
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment).commit();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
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
        // Lets the toggle update its indicator after a rotation or other configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved and the superclass is not called
    }

    /**
     * Counts all stored Car rows, puts the count on navigation item 1 (carpark) and tells the
     * adapter to redraw. It must run after setNavigationItems, and it is public so the count can
     * be refreshed when cars are saved or removed.
     */
    public void setCarparkCount() {
        List<Car> cars = new Select().from(Car.class).execute();
        int count = cars.size();

        mNavigationItems.get(1).setCount(count);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, Back from any screen other than search first returns to
        // search; only Back on the search screen reaches the default behaviour and leaves the
        // activity. With entries on the stack, Back pops normally.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
            if (!(fragment instanceof SearchFragment)) {
                selectItem(0);
                mAdapter.setSelectedPosition(0);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Passes the list position straight to selectItem, so the drawer list order must match the
     * switch cases.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Play Services errors are handled only when the Play Store app is present on the device.
        if (PlayServicesUtils.isGooglePlayStoreAvailable(this)) {
            PlayServicesUtils.handleAnyPlayServicesError(this);
        }
        mIsStart = true;
        // Registered in every onStart and unregistered in the matching onStop, so connectivity
        // broadcasts are handled only while the activity is visible.
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mConnReceiver);
    }

    /**
     * No location updates are requested in this class, so the position changes only through
     * onConnected.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mLocationClient != null && mLocationClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(mLocationClient) != null) {
            mMyPosition = new LatLng(
                    LocationServices.FusedLocationApi.getLastLocation(mLocationClient).getLatitude(),
                    LocationServices.FusedLocationApi.getLastLocation(mLocationClient).getLongitude());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onResume() {
        // The client is normally created in onCreate already; the guard keeps connect from running
        // on null, and connecting on every resume refreshes mMyPosition through onConnected.
        super.onResume();
        setUpLocationClientIfNeeded();
        mLocationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnecting here pairs with the connect in onResume, so the client is never left
        // connected while the activity is paused.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            // Built once with this activity as both the connection and failure callback.
            mLocationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        // Sends a status-change event only when the active network type differs from
        // mConnectionType. For example, a sequence of Wi-Fi, mobile, mobile sends two events. An
        // active network that is neither Wi-Fi nor mobile sends nothing and leaves the stored type
        // unchanged.
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after registering is skipped
            if (mIsStart) {
                mIsStart = false;
            } else {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        if(mConnectionType != WIFI_TYPE) {
                            AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_change_action, R.string.analytics_network_status_label_via_wifi);
                            mConnectionType = WIFI_TYPE;
                        }
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if(mConnectionType != MOBILE_TYPE) {
                            AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_change_action, R.string.analytics_network_status_label_via_wan);
                            mConnectionType = MOBILE_TYPE;
                        }
                    }
                } else if(mConnectionType != NO_CONNECTION_TYPE){
                    AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_change_action, R.string.analytics_network_status_label_not_available);
                    mConnectionType = NO_CONNECTION_TYPE;
                }
            }
        }
    };

    /**
     * Returns the cached last position, which is null until a location has been found.
     */
    public LatLng getLocation(){
        return mMyPosition;
    }

    /**
     * Sends a one-time "start" event describing the current network type. The flag is set first,
     * so later activities skip this method. mConnectionType is not updated here, which means the
     * receiver's first reported change repeats the current type.
     */
    private void trackConnectionType(){
        AutoApplication.setStartTrack(true);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_start_action, R.string.analytics_network_status_label_via_wifi);
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_start_action, R.string.analytics_network_status_label_via_wan);
            }
        } else {
            AutoApplication.getInstance().sendEvent(R.string.analytics_network_status_category, R.string.analytics_status_start_action, R.string.analytics_network_status_label_not_available);
        }
    }
}
