/*
 * Hosts a large-screen car calculation screen with a navigation drawer and up to three fragment
 * containers. Drawer labels come from the loaded language strings when present, otherwise from a
 * string array resource, and each label becomes a navigation item in one adapter. Picking an item
 * either restarts the main large-screen activity, returns the chosen position to the caller as a
 * result, or swaps a search fragment into the second container. The drawer also shows the phone
 * number of the stored Stock row for the preferred market and the number of stored Car rows on its
 * second item. onCreate must build the navigation items before setCarparkCount runs, since that
 * method reads item 1 and the adapter.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Three public helpers place fragments into the first, second or main container with the same
 * argument copying. Other screens read the drawer state through setCarparkCount and the calculator
 * inputs through getCalcParams.
 */
public class CalcCarLargeActivity extends ActionBarActivity {

    /**
     * Extra key for the result intent sent back to the calling activity; it carries a drawer
     * position from 1 to 6, which the caller uses to pick the section to open.
     */
    private static final String MENU_POSITION = "menu_position";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private RelativeLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Current action bar title: the activity title at creation, later replaced through setTitle.
     */
    private CharSequence mTitle;
    /**
     * Drawer labels indexed by drawer position; selectItem reads them to set the title, so their
     * order must match the switch cases there.
     */
    private String[] mMenuTitles;
    /**
     * One navigation item per label, in label order; the item at index 1 is the car park entry
     * whose count setCarparkCount updates.
     */
    private ArrayList<NavigationItem> mNavigationItems = new ArrayList<NavigationItem>();
    /**
     * Created in setNavigationItems; stays null until then, which selectItem checks before marking
     * a selection.
     */
    private NavigationLargeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, or the framework rejects the
        // request.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_calc_car_large);

        mTitle = getTitle();
        // Default labels from resources; setNavigationItems replaces them with the language
        // strings when those are loaded.
        mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
        mDrawer = (RelativeLayout) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Runs after the views are looked up because it attaches the adapter to mDrawerList;
        // setPhoneNumber reads a text view from the same layout.
        setNavigationItems();
        setPhoneNumber();

        // set up the drawer's list view click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Together with the next line this makes the app icon clickable so the drawer toggle
        // receives the home press in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toggle ties the drawer icon to the open and close state; its subclass only adds an
        // analytics event when the drawer opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
                R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Reports which screen the menu was opened from, based on the fragment on top.
                trackOpenMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Both calls depend on views and items made above; setCarparkCount would fail on index 1
        // if setNavigationItems had not yet filled the list.
        setCallButton();
        // At this point the first container holds a fragment only if one was already added, so the
        // refresh of the search result fragment is usually skipped here.
        setCarparkCount();

    }

    /**
     * Puts every map entry into a new Bundle as a serializable value and sets it as the fragment
     * arguments; an empty map gives an empty bundle. With isBackstack the fragment is tagged and
     * pushed onto the back stack under its class simple name, so Back restores the previous
     * fragment; without it no tag is set and the replace cannot be undone with Back.
     */
    public void setFirstFragment(Fragment fragment, boolean isBackstack, HashMap<String, Serializable> args) {
        Bundle bundle = new Bundle();
        Iterator it = args.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Serializable> pairs = (Map.Entry<String, Serializable>) it.next();
            bundle.putSerializable(pairs.getKey(), pairs.getValue());
        }
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Using the simple class name as both tag and back stack name lets callers find or pop the
        // fragment by class, but two fragments of one class share a name.
        if (isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_first_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.activity_first_fragment, fragment).commit();
        }
    }

    /**
     * Same steps as setFirstFragment, but the target is the second container.
     */
    public void setSecondFragment(Fragment fragment, boolean isBackstack, HashMap<String, Serializable> args) {
        Bundle bundle = new Bundle();
        Iterator it = args.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Serializable> pairs = (Map.Entry<String, Serializable>) it.next();
            bundle.putSerializable(pairs.getKey(), pairs.getValue());
        }
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment, fragment).commit();
        }
    }

    /**
     * Shows the market phone number in the drawer; an empty string is shown when no stored stock
     * row matches the market.
     */
    public void setPhoneNumber() {
        RobotoTextView tvPhoneNumber = (RobotoTextView) findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setText(getPhoneNumber());
    }

    /**
     * Looks at the last entry of the fragment manager's list and compares its exact class with the
     * == check, so a subclass of a listed fragment sends nothing. Each listed screen sends one
     * event with its own category and the same topbar action and menu label; a fragment class that
     * is not listed sends no event.
     */
    private void trackOpenMenu(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && fragmentManager.getFragments() != null && fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1) != null){
            if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SearchFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SearchResultFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CarDetailFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ImageFragment.class){
                // The image screen reports under the car detail category, as the car detail screen
                // does.
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CalcFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == BookCarFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == CarParkFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == NewRepurchaseFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ContactsFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == WhyAAAFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_why_aaa_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ShopsFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ShopDetailFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == MapDetailFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_map_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == AAAAutoFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == LoginFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == MyAAAFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_my_aaa_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ProfileFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SettingsFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == MessagesFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_messages_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ActionFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_actions_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ActionDetailFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_action_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SavedFragment.class){
                // The saved list, saved search and history search screens all share the stored
                // history category.
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == SavedSeachFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == HistorySearchFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ContactFormFragment.class){
                // The contact form reports under the same contacts form category as the contacts
                // screen.
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == RegistrationFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
            else if (fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass() == ResetFragment.class){
                AutoApplication.getInstance().sendEvent(R.string.analytics_forgot_pswd_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
        }
    }


    /**
     * The call row in the drawer opens the dialer with the market phone number.
     */
    private void setCallButton(){
        RelativeLayout rlCallButton = (RelativeLayout) findViewById(R.id.left_drawer_call);
        rlCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber();
            }
        });
    }

    /**
     * Builds seven labels from the language object in a fixed order, which matches positions 0 to
     * 6 in selectItem: search, car park, repurchase, company page, shops, my account area,
     * actions. Without a language object the resource array is used, and its length and order
     * decide the drawer entries. Each call appends to mNavigationItems and creates a new adapter.
     */
    private void setNavigationItems() {

        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            ArrayList<String> navigation = new ArrayList<String>();
            navigation.add(lang.getCarSearchTitle());
            navigation.add(lang.getCarparkTitle());
            navigation.add(lang.getCarRepurchaseTitle());
            navigation.add(lang.getAaaAutoTitle());
            navigation.add(lang.getAaaShops());
            navigation.add(lang.getMyAAATitle());
            navigation.add(lang.getActionsTitle());

            mMenuTitles = new String[navigation.size()];
            // Passing a presized array lets toArray fill it in place and return it typed as
            // String[].
            mMenuTitles = navigation.toArray(mMenuTitles);

        } else {
            mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        }

        // One item per label, so item index equals drawer position.
        for (String title : mMenuTitles) {
            mNavigationItems.add(new NavigationItem(title));
        }

        mAdapter = new NavigationLargeAdapter(this, mNavigationItems);
        mDrawerList.setAdapter(mAdapter);
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept only as a hook; it delegates without changing the menu.
        return super.onPrepareOptionsMenu(menu);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Forwards the tapped row position unchanged, so list positions must line up with the
         * cases in selectItem.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Returns true when the drawer toggle consumed the home press, which opens or closes the
     * drawer; other items fall through to the default handling.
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
     * Marks the row as selected first, then acts on the position. Position 0 goes back to the main
     * large-screen activity. Positions 1 to 6 finish this activity with RESULT_OK and an intent
     * whose MENU_POSITION extra holds the position; for example a tap on the car park row returns
     * menu_position 1 and logs the car park click. Any other position puts the search fragment
     * into the second container.
     */
    public void selectItem(int position) {
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(position);
        }

        Intent intent = new Intent();
        Fragment fragment = null;

        switch (position) {
            case 0:
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the
                // main activity, and finish removes this one as well; no analytics event is sent
                // for this case.
                intent = new Intent(this, MainLargeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case 1:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                // finish only schedules the activity to close, so the analytics call after it
                // still runs in this method.
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_carpark_click);
                break;
            case 2:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_repurchase_click);
                break;
            case 3:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_aaa_auto_click);
                break;
            case 4:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_shops_click);
                break;
            case 5:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_my_aaa_click);
                break;
            case 6:
                intent = new Intent();
                intent.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_actions_click);
                break;
            default:
                // The search fragment is taken from its getInstance factory rather than built
                // here; it is the only case that reaches the block below.
                fragment = SearchFragment.getInstance();
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so Back does
            // not return to screens shown before the search.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment, fragment, fragment.getClass().getSimpleName()).commit();

            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            // Title and checked row use the same position as the label array, then the drawer
            // closes.
            setTitle(mMenuTitles[position]);
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    /**
     * Logs the call click, then opens the dialer with the number filled in; ACTION_DIAL does not
     * place the call, so no call permission is needed. resolveActivity returns null when no app
     * handles the intent, which skips startActivity instead of letting it throw.
     */
    private void callNumber() {
        AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_call_click);
        String phoneNumber = getPhoneNumber();

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // With an empty phone number the URI is just the tel scheme, and the dialer opens with no
        // number.
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        if (callIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    /**
     * Loads all Stock rows through an ActiveAndroid select and returns the phone of the first
     * whose country id equals the preferred market ignoring case; for example market "cz" matches
     * a row with country id "CZ". The loop stops at the first match, and the result stays empty
     * when no row matches or the table is empty.
     */
    private String getPhoneNumber() {
        String phoneNumber = "";
        List<Stock> stocks = new Select().from(Stock.class).execute();
        Preferences pref = new Preferences(this);
        for (Stock item : stocks) {
            if (item.getCountryId().equalsIgnoreCase(pref.getMarket())) {
                phoneNumber += item.getPhone();
                break;
            }
        }
        return phoneNumber;
    }

    /**
     * Same steps as setFirstFragment, but the target is the main container.
     */
    public void showFragment(Fragment fragment, boolean isBackstack, HashMap<String, Serializable> args) {
        Bundle bundle = new Bundle();
        Iterator it = args.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Serializable> pairs = (Map.Entry<String, Serializable>) it.next();
            bundle.putSerializable(pairs.getKey(), pairs.getValue());
        }
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment).commit();
        }
    }

    /**
     * Stores the title and shows it on the support action bar; super is not called, so the window
     * title stays as it was.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after the post-create step makes the drawer icon match whether the drawer is
        // open or closed.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle has to be told about configuration changes so its icon follows the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Counts all stored Car rows, writes the count on the car park item at index 1 and makes the
     * adapter redraw the drawer. It then asks the fragment in the first container, cast to the
     * large search result type, to refresh its car park state; nothing happens there when the
     * container is empty.
     */
    public void setCarparkCount() {
        List<Car> cars = new Select().from(Car.class).execute();
        mNavigationItems.get(1).setCount(cars.size());
        mAdapter.notifyDataSetChanged();
        SearchResultLargeFragment searchResultFragment = (SearchResultLargeFragment) getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if (searchResultFragment != null) {
            searchResultFragment.setCarPark();
        }
    }

    /**
     * Reads the current calculator inputs from the fragment with id frCalcLarge; returns null when
     * that fragment is not present.
     */
    public CalcSend getCalcParams() {
        CalcSend calcSend = null;
        CalcLargeFragment calcFragment = (CalcLargeFragment) getSupportFragmentManager().findFragmentById(R.id.frCalcLarge);
        if (calcFragment != null) {
            calcSend = calcFragment.getCalcParams();
        }
        return calcSend;
    }

    @Override
    public void onStart() {
        // Only delegates to the framework.
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only delegates to the framework.
        super.onStop();
    }

    /**
     * super is not called, so neither the views nor the fragment manager write their state into
     * the bundle; a recreated activity builds its drawer and fragments from scratch in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is not saved
    }

}
