/*
 * Hosts the large-screen booking screen: a navigation drawer of menu entries, a call button and
 * fragment containers filled by other code through setFirstFragment, setSecondFragment and
 * showFragment. Each of these copies a map of serializable values into the fragment's arguments
 * before the replace. onCreate builds the drawer items from localized titles, or from a resource
 * array when no Lang is loaded, then shows the phone number of the stock that matches the current
 * market and the number of stored cars on the carpark item. Choosing a drawer entry either
 * restarts MainLargeActivity or finishes this activity with the chosen position as a result. Each
 * time the drawer opens, an analytics event is sent for the topmost fragment. setNavigationItems
 * must run before setCarparkCount, because the latter reads item 1 and the adapter that the former
 * creates.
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

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.adapter.NavigationLargeAdapter;
import cz.galrania.aaa_auto.entity.CalcSend;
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
import cz.galrania.aaa_auto.fragment.CalcLargeFragment;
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
import cz.galrania.aaa_auto.fragment.SearchResultLargeFragment;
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

/**
 * Activity for large layouts; drawer positions 1 to 6 are handled by returning to the calling
 * activity, not by showing content here.
 */
public class BookCarLargeActivity   extends ActionBarActivity {

    /**
     * Root layout that slides the drawer; selectItem closes the drawer panel through it.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Whole drawer panel, including the list and the call button; this view, not the list, is
     * passed to closeDrawer.
     */
    private RelativeLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Last title set through setTitle, and also shown in the action bar.
     */
    private CharSequence mTitle;
    /**
     * Drawer titles, indexed by list position; selectItem reads them by the same position the
     * click listener passes.
     */
    private String[] mMenuTitles;
    /**
     * Backing list of the drawer adapter; only setNavigationItems adds to it, and index 1 holds
     * the carpark count.
     */
    private ArrayList<NavigationItem> mNavigationItems = new ArrayList<NavigationItem>();
    /**
     * Stays null until setNavigationItems runs, which is why selectItem checks it before use.
     */
    private NavigationLargeAdapter mAdapter;

    /**
     * Extra key under which the chosen drawer position is returned to the caller in the result
     * intent.
     */
    private static final String MENU_POSITION = "menu_position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_book_car_large);

        mTitle = getTitle();
        // Resource defaults; setNavigationItems replaces them when a Lang is available.
        mMenuTitles = getResources().getStringArray(R.array.menu_large_array);

        // ziskani layoutu menu
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // List inside the drawer that shows the menu items.
        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
        // Container that also holds the phone number text and the call button looked up later.
        mDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        // nastaveni stinu
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // nastaveni adapteru menu
        setNavigationItems();
        // phone number
        setPhoneNumber();

        // nastaveni click listeneru na itemy
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Shows the home affordance that the drawer toggle turns into the drawer icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // nastaveni drawerToggle
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Fires once per full opening, after the superclass has updated the toggle state.
                trackOpenMenu();
            }
        };
        // Without this listener the toggle would not learn about drawer slides and its icon would
        // stop tracking the drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        setCallButton();

        // Puts the current stored-car count on the carpark menu entry when the screen first
        // appears.
        setCarparkCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Puts the fragment into the first container. Each map entry becomes a serializable argument
     * under the same key, so an empty map gives an empty Bundle, and the map itself must not be
     * null. With isBackstack the fragment is tagged and stacked under its simple class name, so
     * Back restores the earlier fragment. Otherwise it is replaced untagged and Back does not undo
     * it.
     */
    public void setFirstFragment(Fragment fragment, boolean isBackstack,
                                     HashMap<String, Serializable> map) {
        Bundle args = new Bundle();
        for (HashMap.Entry<String,Serializable> entry : map.entrySet()){
            args.putSerializable(entry.getKey(),entry.getValue());
        }
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack){
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_first_fragment,fragment,fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_first_fragment,fragment)
                    .commit();
        }
    }

    /**
     * Same as setFirstFragment but targets the second container, which selectItem also uses for
     * its default branch.
     */
    public void setSecondFragment(Fragment fragment, boolean isBackstack,
                                     HashMap<String, Serializable> map) {
        Bundle args = new Bundle();
        for (HashMap.Entry<String,Serializable> entry : map.entrySet()){
            args.putSerializable(entry.getKey(),entry.getValue());
        }
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack){
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_second_fragment,fragment,fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_second_fragment,fragment)
                    .commit();
        }
    }

    /**
     * Set phone number on navigation tab
     */
    public void setPhoneNumber(){
        // The text comes from getPhoneNumber, so it is empty when no stock matches the market.
        RobotoTextView tvPhoneNumber = (RobotoTextView)findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setText(getPhoneNumber());
    }

    /**
     * Track open menu to analytics
     */
    private void trackOpenMenu(){
        // Picks an analytics category from the exact class of the last entry in the fragment
        // manager's list; subclasses do not match. Every branch sends the same action and label,
        // and only the category differs. Some screens share a category: CarDetailFragment and
        // ImageFragment; ContactsFragment and ContactFormFragment; and the three saved and history
        // fragments. A class not listed sends nothing.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && fragmentManager.getFragments() != null
                && fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1) !=null) {
            if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == SearchFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == SearchResultFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()
                    == CarDetailFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ImageFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == CalcFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == BookCarFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == CarParkFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == NewRepurchaseFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ContactsFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == WhyAAAFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_why_aaa_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ShopsFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ShopDetailFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == MapDetailFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_map_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == AAAAutoFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == LoginFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == MyAAAFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_my_aaa_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ProfileFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == SettingsFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == MessagesFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_messages_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ActionFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_actions_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ActionDetailFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_action_detail_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == SavedFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == SavedSeachFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == HistorySearchFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ContactFormFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == RegistrationFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            } else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass()
                    == ResetFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_forgot_pswd_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_menu_topbar_click);
            }
        }
    }

    /**
     * Set onclick listener to call button
     */
    private void setCallButton(){
        // Click area in the drawer that starts the dial flow.
        RelativeLayout rlCallButton = (RelativeLayout) findViewById(R.id.left_drawer_call);
        rlCallButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                callNumber();
            }
        });
    }

    /**
     * Nastaveni dat
     */
    private void setNavigationItems() {
        // The seven titles below are added in a fixed order that has to match the case numbers in
        // selectItem. For example, the third title, repurchase, is position 2.
        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null){
            ArrayList<String> titles = new ArrayList<>();
            titles.add(lang.getCarSearchTitle());
            titles.add(lang.getCarparkTitle());
            titles.add(lang.getCarRepurchaseTitle());
            titles.add(lang.getAaaAutoTitle());
            titles.add(lang.getAaaShops());
            titles.add(lang.getMyAAATitle());
            titles.add(lang.getActionsTitle());
            // The array is sized to the list, so toArray fills it in place and returns the same
            // array.
            mMenuTitles = new String[titles.size()];
            mMenuTitles = titles.toArray(mMenuTitles);
        } else {
            // Fallback when no Lang has been loaded; positions in this resource array must follow
            // the same order.
            mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        }

        // Items are appended to whatever the list already holds; onCreate calls this method only
        // once.
        for (String item : mMenuTitles) {
            mNavigationItems.add(new NavigationItem(item));
        }

        // The adapter shares mNavigationItems, so later count changes only need
        // notifyDataSetChanged.
        mAdapter = new NavigationLargeAdapter(this, mNavigationItems);
        mDrawerList.setAdapter(mAdapter);
    }

    /**
     * Pri prepsani opcnich tlacitek
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Leaves the menu to the superclass.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Pri stisknuti opcniho tlacitka
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps fragments in the main content view
     */
    public void selectItem(int position) {
        // update selected item and title, then close the drawer
        if (mAdapter != null) {
            // Highlights the picked row in the adapter before any branch runs.
            mAdapter.setSelectedPosition(position);
        }
        Intent intent = new Intent();
        Fragment fragment = null;

        // vykresleni fragmentu
        switch (position) {
            // search
            case 0:
                // CLEAR_TOP removes activities stacked above an existing MainLargeActivity instead
                // of adding a second copy; this activity then finishes itself.
                intent = new Intent(this, MainLargeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;

            // carpark
            case 1:
                // Cases 1 to 6 differ only in their analytics label. The result reaches the caller
                // only if this activity was started for a result.
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                // finish() only schedules the close, so the event is still sent before the method
                // returns.
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_carpark_click);
                return;

            // repurchase
            case 2:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_repurchase_click);
                return;

            // aaa auto
            case 3:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_aaa_auto_click);
                return;

            case 4:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_shops_click);
                return;

            case 5:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_my_aaa_click);
                return;

            // actions
            case 6:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category,
                        R.string.analytics_topbar_button_click_action,
                        R.string.analytics_menu_view_label_actions_click);
                return;
            default:
                // Reached for any position outside 0 to 6.
                fragment = SearchFragment.getInstance();
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Clears every back stack entry, so the new fragment becomes the base of the container
            // and Back does not return to earlier screens.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Tagged with the simple class name but not added to the back stack.
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_second_fragment, fragment, fragment.getClass().getSimpleName())
                    .commit();

            // nastaveni vybrane polozky
            mDrawerList.setItemChecked(position, true);
            // Updates both mTitle and the action bar through the setTitle override.
            setTitle(mMenuTitles[position]);
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    /**
     * Zavolani cisla na aktualni prodejnu
     */
    private void callNumber(){
        // Logs the call click first, then opens the dialer with the number filled in; ACTION_DIAL
        // does not place the call itself.
        AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category,
                R.string.analytics_topbar_button_click_action,
                R.string.analytics_menu_view_label_call_click);
        String number = getPhoneNumber();
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // An empty number from getPhoneNumber gives the bare scheme "tel:", and the dialer opens
        // with no digits.
        callIntent.setData(Uri.parse("tel:"+number));
        // Starting the intent only when an activity resolves it avoids an
        // ActivityNotFoundException on devices without a dialer.
        if (callIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    /**
     * Vrati cislo aktualni prodejny
     */
    private String getPhoneNumber() {

        // Loads every Stock row with ActiveAndroid and returns the phone of the first one whose
        // country id equals the stored market, ignoring case. For example, market "ab" matches
        // country id "AB". When nothing matches, the result is an empty string.
        List<Stock> stocks = new Select().from(Stock.class)
                .execute();

        Preferences pref = new Preferences(this);
        String number = "";
        for (Stock stock: stocks){
            if (stock.getCountryId().equalsIgnoreCase(pref.getMarket())){
                number+=stock.getPhone();
                // Stops at the first match, so later stocks for the same country are ignored.
                break;
            }
        }

        return number;
    }

    /**
     * Zobraz Frament
     */
    public void showFragment(Fragment fragment, boolean isBackstack,
                                     HashMap<String, Serializable> map) {
        Bundle args = new Bundle();
        for (HashMap.Entry<String,Serializable> entry : map.entrySet()){
            args.putSerializable(entry.getKey(),entry.getValue());
        }
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack){
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_main_fragment,fragment,fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_main_fragment,fragment)
                    .commit();
        }
    }


    /**
     * Keeps mTitle in step with the action bar title; selectItem relies on this when it sets the
     * title from mMenuTitles.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Synchronizing here, after any restored state has been applied, lets the drawer icon show
        // whether the drawer is open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes configuration changes to the toggle so its indicator is redrawn for the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Counts cars by loading every Car row and taking the list size, then stores the count on
     * drawer item 1 and refreshes the list. It relies on the drawer having at least two items. It
     * also tells the fragment in the first container, if there is one, to update its carpark
     * display. Other code can call it again after cars are added or removed.
     */
    public void setCarparkCount(){
        int count = new Select().from(Car.class)
                .execute().size();
        mNavigationItems.get(1).setCount(count);
        mAdapter.notifyDataSetChanged();

        // The fragment in the first container is cast to SearchResultLargeFragment, so the cast
        // expects that type whenever the container is not empty.
        SearchResultLargeFragment fragment = (SearchResultLargeFragment)getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if (fragment!=null)
            fragment.setCarPark();
    }

    /**
     * Get calculator parameters from the calculator fragment
     */
    public CalcSend getCalcParams() {

        // Returns null when no CalcLargeFragment is attached to the frCalcLarge container;
        // otherwise it returns that fragment's own parameters.
        CalcSend calcSend = null;
        CalcLargeFragment fragment = (CalcLargeFragment) getSupportFragmentManager().findFragmentById(R.id.frCalcLarge);
        if (fragment!=null){
            calcSend = fragment.getCalcParams();
        }

        return calcSend;
    }

    @Override
    public void onStart() {
        // Only forwards to the superclass.
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only forwards to the superclass.
        super.onStop();
    }

    /**
     * Listener pro kliknuti na polozku v liste
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

}
