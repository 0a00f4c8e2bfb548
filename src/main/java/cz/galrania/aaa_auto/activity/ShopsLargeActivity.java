/*
 * Hosts a two-pane screen with a navigation drawer: ShopsLargeFragment fills the first pane and
 * ShopsMapsLargeFragment the second. onCreate has to build the drawer items and adapter before it
 * sets the car park count and the selected entry, and only then fills the panes. Picking any other
 * drawer entry finishes the activity and returns the chosen index in the result intent. The
 * drawer's call row dials the phone of the stock that matches the saved market. Public helpers
 * reach the fragments through the two pane container ids and check the exact fragment class before
 * forwarding map calls, and opening the drawer sends an analytics event keyed by the class of the
 * last listed fragment.
 */
package cz.galrania.aaa_auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.adapter.NavigationLargeAdapter;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.NavigationItem;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.fragment.AAAAutoFragment;
import cz.galrania.aaa_auto.fragment.ActionDetailFragment;
import cz.galrania.aaa_auto.fragment.ActionDetailLargeFragment;
import cz.galrania.aaa_auto.fragment.ActionFragment;
import cz.galrania.aaa_auto.fragment.ActionLargeFragment;
import cz.galrania.aaa_auto.fragment.BookCarFragment;
import cz.galrania.aaa_auto.fragment.BookCarLargeFragment;
import cz.galrania.aaa_auto.fragment.CalcFragment;
import cz.galrania.aaa_auto.fragment.CalcLargeFragment;
import cz.galrania.aaa_auto.fragment.CarDetailFragment;
import cz.galrania.aaa_auto.fragment.CarDetailLargeFragment;
import cz.galrania.aaa_auto.fragment.CarParkFragment;
import cz.galrania.aaa_auto.fragment.CarParkLargeFragment;
import cz.galrania.aaa_auto.fragment.ContactFormFragment;
import cz.galrania.aaa_auto.fragment.ContactsFragment;
import cz.galrania.aaa_auto.fragment.HistorySearchFragment;
import cz.galrania.aaa_auto.fragment.HistorySearchLargeFragment;
import cz.galrania.aaa_auto.fragment.ImageFragment;
import cz.galrania.aaa_auto.fragment.ImageLargeFragment;
import cz.galrania.aaa_auto.fragment.LoginFragment;
import cz.galrania.aaa_auto.fragment.LoginLargeFragment;
import cz.galrania.aaa_auto.fragment.MapDetailFragment;
import cz.galrania.aaa_auto.fragment.MessagesFragment;
import cz.galrania.aaa_auto.fragment.MessagesLargeFragment;
import cz.galrania.aaa_auto.fragment.MyAAAFragment;
import cz.galrania.aaa_auto.fragment.MyAAALargeFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseLargeFragment;
import cz.galrania.aaa_auto.fragment.ProfileFragment;
import cz.galrania.aaa_auto.fragment.ProfileLargeFragment;
import cz.galrania.aaa_auto.fragment.RegistrationFragment;
import cz.galrania.aaa_auto.fragment.RegistrationLargeFragment;
import cz.galrania.aaa_auto.fragment.ResetFragment;
import cz.galrania.aaa_auto.fragment.ResetLargeFragment;
import cz.galrania.aaa_auto.fragment.SavedFragment;
import cz.galrania.aaa_auto.fragment.SavedLargeFragment;
import cz.galrania.aaa_auto.fragment.SavedSeachFragment;
import cz.galrania.aaa_auto.fragment.SavedSeachLargeFragment;
import cz.galrania.aaa_auto.fragment.SearchFragment;
import cz.galrania.aaa_auto.fragment.SearchLargeFragment;
import cz.galrania.aaa_auto.fragment.SearchResultFragment;
import cz.galrania.aaa_auto.fragment.SearchResultLargeFragment;
import cz.galrania.aaa_auto.fragment.SettingsFragment;
import cz.galrania.aaa_auto.fragment.SettingsLargeFragment;
import cz.galrania.aaa_auto.fragment.ShopDetailFragment;
import cz.galrania.aaa_auto.fragment.ShopsFragment;
import cz.galrania.aaa_auto.fragment.ShopsLargeFragment;
import cz.galrania.aaa_auto.fragment.ShopsMapsLargeFragment;
import cz.galrania.aaa_auto.fragment.WhyAAAFragment;
import cz.galrania.aaa_auto.fragment.WhyAAALargeFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The public methods act on the containers activity_first_fragment and activity_second_fragment by
 * view id, so they work on whatever fragment sits there at the moment of the call.
 */
public class ShopsLargeActivity extends ActionBarActivity {

    /**
     * Intent extra key read by getLocation; the starting intent should carry a LatLng parcelable
     * under it, and getLocation returns null when it does not.
     */
    private static final String LOCATION = "location";
    /**
     * Result extra key: selectItem stores the tapped drawer index under it before finishing, so
     * the activity that started this one can read which entry was chosen.
     */
    private static final String MENU_POSITION = "menu_position";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Title shown in the action bar; it starts as the activity title and is replaced on each
     * setTitle call.
     */
    private CharSequence mTitle;
    private NavigationLargeAdapter mAdapter;
    /**
     * Drawer labels, first loaded from resources and then rebuilt by setNavigationItems. Their
     * index order matches the switch in selectItem: index 1 is the car park entry and index 4 the
     * shops entry.
     */
    private String[] mMenuTitles;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Whole drawer panel, holding both the list and the call row; closeDrawer targets this view
     * rather than the list.
     */
    private RelativeLayout mDrawer;
    /**
     * Backing list for mAdapter with one item per title. setNavigationItems fills it once, and
     * setCarparkCount changes item 1 in place, so at least two items must exist by then.
     */
    private ArrayList<NavigationItem> mNavigationItems = new ArrayList<NavigationItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_shops_large);
        mTitle = getTitle();
        // Fallback titles; setNavigationItems overwrites them when a language object is available.
        mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
        mDrawer = (RelativeLayout) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Builds mNavigationItems and mAdapter, which setCarparkCount and the selection at the end
        // of onCreate both read, so this call must stay ahead of them. It also needs mDrawerList
        // to have been found above.
        setNavigationItems();
        // Queries the local database on the UI thread; the field shows an empty string when no
        // stock matches the current market.
        setPhoneNumber();

        // Every row tap is routed to selectItem with the row index.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Together with the line above, this makes the home icon clickable so that
        // onOptionsItemSelected can pass it to the drawer toggle.
        getSupportActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open,
                R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // Nothing beyond the default behaviour happens on close; only opening is tracked.
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Each time the drawer settles fully open, one analytics event is sent for the
                // fragment that trackOpenMenu picks.
                trackOpenMenu();
            }
        };
        // Lets the toggle animate the icon and receive the open and close callbacks defined above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Wires the drawer's call row; the phone number text was already filled in by
        // setPhoneNumber.
        setCallButton();
        // Runs before setContent, so on a fresh start the first pane is still empty and only the
        // drawer count is updated.
        setCarparkCount();
        // The fragment transactions are committed asynchronously, so neither pane holds its
        // fragment yet when onCreate returns. The map helpers below do nothing until the second
        // pane's fragment is attached.
        setContent();
        if (mAdapter != null) {
            // Highlights index 4, the shops entry, which selectItem handles by staying on this
            // screen.
            mAdapter.setSelectedPosition(4);
        }
    }

    /**
     * Returns the LatLng that the starting intent carries under LOCATION, or null when the intent
     * has no such extra.
     */
    public LatLng getLocation(){
        return getIntent().getParcelableExtra(LOCATION);
    }

    /**
     * Both panes are filled without back stack entries, so pressing Back from this first state
     * leaves the activity instead of undoing the transactions.
     */
    private void setContent(){
        setFirstFragment(new ShopsLargeFragment(),false,null);
        setSecondFragment(new ShopsMapsLargeFragment(),false,null);

    }


    /**
     * Copies each map entry into a Bundle as a Serializable argument, then replaces whatever is in
     * the first pane. When isBackstack is true, the fragment's simple class name serves as both
     * its tag and its back stack name, so findFragmentByTag can find it and Back restores the
     * previous fragment. A null map leaves the fragment's existing arguments untouched. For
     * example, {"id": 5L} gives the fragment a Bundle whose "id" key holds the Long 5.
     */
    public void setFirstFragment(Fragment fragment, boolean isBackstack, HashMap<String,Serializable> values) {
        if(values!=null){
            Bundle bundle = new Bundle();
            Iterator it = values.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys are cast to String and values to Serializable, matching the declared
                // HashMap<String,Serializable> type.
                bundle.putSerializable((String) entry.getKey(), (Serializable) entry.getValue());
            }
            fragment.setArguments(bundle);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_first_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            // Without a tag or a back stack entry the replaced fragment is simply discarded, and
            // this fragment cannot be looked up by tag later.
            fragmentManager.beginTransaction().replace(R.id.activity_first_fragment, fragment).commit();
        }
    }

    /**
     * INVISIBLE is used rather than GONE, so the second pane keeps its space in the layout and the
     * first pane does not resize. The fragment inside stays attached either way.
     */
    public void showDetail(boolean visible){
        View v = findViewById(R.id.activity_second_fragment);
        if(visible){
            v.setVisibility(View.VISIBLE);
        }else {
            v.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Applies the same argument copying and replace rules as setFirstFragment, but targets the
     * second pane container.
     */
    public void setSecondFragment(Fragment fragment, boolean isBackstack, HashMap<String,Serializable> values) {
        if(values!=null){
            Bundle bundle = new Bundle();
            Iterator it = values.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                bundle.putSerializable((String) entry.getKey(), (Serializable) entry.getValue());
            }
            fragment.setArguments(bundle);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment, fragment).commit();
        }
    }

    /**
     * Needs tvPhoneNumber to exist in the inflated layout; it shows the phone number of the first
     * stock that matches the saved market.
     */
    public void setPhoneNumber(){
        RobotoTextView tvPhoneNumber = (RobotoTextView) findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setText(getPhoneNumber());
    }

    /**
     * Takes the last entry of the support fragment manager's list as the fragment to report and
     * maps its class to an analytics category; the action and the label are the same in every
     * branch. Classes are compared with ==, so subclasses match nothing. Some screens share a
     * category: images with car detail; saved, saved search and history search with stored
     * history; and contacts with contact form. A class outside the chain sends no event.
     */
    private void trackOpenMenu() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // These checks guard against a null manager, a null list and a null last slot before
        // getClass is called on the last entry.
        if (fragmentManager != null && fragmentManager.getFragments() != null && fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1) != null) {
            if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SearchFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SearchLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SearchResultFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SearchResultLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CarDetailFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CarDetailLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ImageFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ImageLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CalcFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CalcLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == BookCarFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == BookCarLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CarParkFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CarParkLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == NewRepurchaseFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == NewRepurchaseLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ContactsFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == WhyAAAFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == WhyAAALargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_why_aaa_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ShopsFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ShopsLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ShopDetailFragment.class ) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == MapDetailFragment.class ) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_map_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == AAAAutoFragment.class ) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == LoginFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == LoginLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == MyAAAFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == MyAAALargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_my_aaa_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ProfileFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ProfileLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SettingsFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SettingsLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == MessagesFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == MessagesLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_messages_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ActionFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ActionLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_actions_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ActionDetailFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ActionDetailLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_action_detail_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SavedFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SavedLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SavedSeachFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SavedSeachLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == HistorySearchFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == HistorySearchLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ContactFormFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == RegistrationFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == RegistrationLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ResetFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ResetLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_forgot_pswd_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_menu_topbar_click);
            }
        }
    }

    /**
     * A tap on the drawer's call row logs an event and opens the dialer through callNumber.
     */
    private void setCallButton(){
        RelativeLayout rlCallButton = (RelativeLayout) findViewById(R.id.left_drawer_call);
        rlCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber();
            }
        });
    }

    /**
     * Titles come from the language object when LangSingleton holds one, otherwise from the
     * bundled string array. The seven language titles are added in a fixed order that the switch
     * in selectItem relies on. Items are appended without clearing mNavigationItems, so this
     * method runs once per activity instance, from onCreate.
     */
    private void setNavigationItems(){
        Lang lang = LangSingleton.getInstance().getLang();
        if(lang!=null) {
            ArrayList<String> tmp = new ArrayList<String>();
            tmp.add(lang.getCarSearchTitle());
            tmp.add(lang.getCarparkTitle());
            tmp.add(lang.getCarRepurchaseTitle());
            tmp.add(lang.getAaaAutoTitle());
            tmp.add(lang.getAaaShops());
            tmp.add(lang.getMyAAATitle());
            tmp.add(lang.getActionsTitle());
            mMenuTitles = new String[tmp.size()];
            // toArray fills the pre-sized array, so mMenuTitles ends up with exactly one entry per
            // title added above.
            mMenuTitles = tmp.toArray(mMenuTitles);
        }else{
            mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        }
        for (String title : mMenuTitles) {
            mNavigationItems.add(new NavigationItem(title));
        }
        // setCarparkCount pushes later count changes to the list through notifyDataSetChanged on
        // this adapter.
        mAdapter = new NavigationLargeAdapter(this, mNavigationItems);
        mDrawerList.setAdapter(mAdapter);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row index goes straight to selectItem, so the drawer row order and the switch
            // cases must stay aligned.
            selectItem(position);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A home icon tap toggles the drawer and is consumed here; all other menu items fall through
     * to the default handling.
     */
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
     * Every entry except 4 ends this activity with RESULT_OK and puts the tapped index under
     * MENU_POSITION, leaving the caller to open that section. Entry 4 is this screen, so it only
     * logs the click. For example, tapping entry 2 returns an intent with menu_position = 2 and
     * finishes. Only indexes outside 0 to 6 reach the default branch, which loads a search
     * fragment into the second pane instead. The drawer is closed in every case.
     */
    public void selectItem(int position) {
        // update selected item and title, then close the drawer
        Intent intent;
        if (mAdapter != null) {
            // The highlight moves before the switch, so it changes even when the activity then
            // finishes.
            mAdapter.setSelectedPosition(position);
        }
        Fragment fragment = null;
        intent = new Intent();

        switch (position) {
            case 0:
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_search_click);
                // finish only schedules the close, so code after it keeps running; later cases
                // call sendEvent after finish and still send their event.
                finish();
                break;
            case 1:
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_carpark_click);

                break;
            case 2:
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_repurchase_click);

                break;
            case 3:
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_aaa_auto_click);
                break;
            case 4:
                // No result is set and the activity does not finish, so the current panes stay as
                // they are.
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_shops_click);
                break;
            case 5:
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_my_aaa_click);
                break;
            case 6:
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_actions_click);
                break;
            default:
                fragment = SearchFragment.getInstance();
                break;
        }

        // Only the default branch assigns a fragment, so no case from 0 to 6 reaches this block.
        if (fragment!=null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            // A null name with flag 1, POP_BACK_STACK_INCLUSIVE, pops every back stack entry, so
            // the new fragment lands in a second pane with no history behind it.
            fragmentManager.popBackStack(null, 1);
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment, fragment, fragment.getClass().getSimpleName()).commit();

            mDrawerList.setItemChecked(position, true);
            // The title is looked up by the same index as the tapped row, so it relies on the row
            // order matching mMenuTitles.
            setTitle(mMenuTitles[position]);
        }
        // Closes the whole drawer panel, not just the list, so the call row hides as well.
        mDrawerLayout.closeDrawer(mDrawer);
    }

    private void callNumber(){
        // Logged before the dialer check, so the event is sent even on devices where no dialer
        // opens.
        AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action,R.string.analytics_menu_view_label_call_click);
        String number = getPhoneNumber();
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
        // confirm the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        // resolveActivity returns null when no installed app handles the dial intent; skipping
        // startActivity then avoids an ActivityNotFoundException. An empty number still opens the
        // dialer, with nothing after tel:.
        if (callIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    /**
     * Loads every Stock row and returns the phone of the first one whose country id equals the
     * saved market, ignoring case. For example, market "cz" matches a stock with country id "CZ".
     * If nothing matches, or the table is empty, the result is the empty string.
     */
    private String getPhoneNumber(){
        String number = "";
        List<Stock> stocks = new Select().from(Stock.class).execute();
        Preferences pref = new Preferences(this);
        for(Stock stock:stocks){
            if(stock.getCountryId().equalsIgnoreCase(pref.getMarket())) {
                number += stock.getPhone();
                // Stopping at the first match means the += above only ever appends a single phone
                // to the empty string.
                break;
            }
        }
        return number;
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
        // Lets the toggle refresh its icon and sizes after a configuration change such as
        // rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Counts every Car row in the local database and sets that count on drawer item 1, the car
     * park entry; setNavigationItems must have run first. If the first pane holds exactly a
     * SearchResultLargeFragment, that fragment is also asked to update through setCarPark. For
     * example, three Car rows give item 1 a count of 3.
     */
    public void setCarparkCount(){
        int count = new Select().from(Car.class).execute().size();
        mNavigationItems.get(1).setCount(count);
        mAdapter.notifyDataSetChanged();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        // equals on the class object matches only that exact type, so a subclass in the first pane
        // is not updated.
        if (fragment!=null && fragment.getClass().equals(SearchResultLargeFragment.class)){
            SearchResultLargeFragment searchFragment = ((SearchResultLargeFragment) fragment);
            searchFragment.setCarPark();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Does not call super and writes nothing, so no fragment or view state is saved. When the
     * activity is recreated, onCreate finds no saved fragments and setContent builds both panes
     * again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Forwards the call to the second pane only when it holds exactly a ShopsMapsLargeFragment.
     * Otherwise, for example before the transaction from setContent commits, the call does
     * nothing.
     */
    public void showNearestShop(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_second_fragment);
        if (fragment!=null && fragment.getClass().equals(ShopsMapsLargeFragment.class)){
            ((ShopsMapsLargeFragment) fragment).showNearestShop();
        }
    }

    /**
     * Uses the same exact-class guard as showNearestShop; the given coordinates go unchanged to
     * the map fragment.
     */
    public void showShop(LatLng latLng){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_second_fragment);
        if (fragment!=null && fragment.getClass().equals(ShopsMapsLargeFragment.class)){
            ((ShopsMapsLargeFragment) fragment).showShop(latLng);
        }
    }

    /**
     * Uses the same exact-class guard, so nothing happens while the second pane is empty or holds
     * another fragment.
     */
    public void initMap(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_second_fragment);
        if (fragment!=null && fragment.getClass().equals(ShopsMapsLargeFragment.class)){
            ((ShopsMapsLargeFragment) fragment).initMap();
        }
    }
}
