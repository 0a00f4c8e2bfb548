/*
 * Runs the large-screen car list and car detail screen: a navigation drawer beside fragment
 * containers for a list pane, a detail pane and a full-width third pane. onCreate builds the
 * drawer from the Lang singleton or a resource array, shows the market's phone number from the
 * Stock table, and sets the car-park badge from the Car table. It then fills the first pane
 * according to the ContentType intent extra. Fragments call back into the public methods to show
 * or hide the detail pane, switch to the third pane and back, and forward car-park operations.
 * Most drawer choices end this activity with a result carrying the menu position so the calling
 * activity navigates; only the car-park entry is handled in place.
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
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.NavigationItem;
import cz.galrania.aaa_auto.entity.SelectParams;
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
import cz.galrania.aaa_auto.fragment.CarParkDetailLargeFragment;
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
import cz.galrania.aaa_auto.fragment.WhyAAAFragment;
import cz.galrania.aaa_auto.fragment.WhyAAALargeFragment;
import cz.galrania.aaa_auto.utility.ContentType;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Drawer positions 0 to 6 map to fixed menu entries, and position 1 is both the car-park entry and
 * the item that carries the saved-car count.
 */
public class CarListDetailLargeActivity extends ActionBarActivity {

    /**
     * Last title passed to setTitle; it starts as the activity's own title.
     */
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    /**
     * Drawer panel view that selectItem closes after every selection.
     */
    private RelativeLayout mDrawer;
    /**
     * Created in setNavigationItems, so it is null before that call; setContent and selectItem
     * check for null before using it.
     */
    private NavigationLargeAdapter mAdapter;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Titles indexed by drawer position; the resource array loaded in onCreate is replaced inside
     * setNavigationItems.
     */
    private String[] mMenuTitles;

    /**
     * One NavigationItem per entry of mMenuTitles, in the same order; setCarparkCount writes the
     * car count into index 1.
     */
    private ArrayList<NavigationItem> mNavigationItems = new ArrayList<>();
    /**
     * Key shared by the launching intent and this class; the search keys below double as intent
     * extras and fragment argument keys.
     */
    private static final String CONTENT_TYPE = "content_type";
    private static final String SEARCH_PARAMS = "search_params";
    private static final String SEARCH_SORT = "search_sort";
    private static final String HISTORY = "history";
    private static final String ACTION_ID = "action_id";
    /**
     * Decides what setContent puts in the first pane; it is read from the intent and changed to
     * CAR_PARK by selectItem(1).
     */
    private ContentType mContentType;
    /**
     * Result extra telling the caller which drawer position was chosen; it is also read back from
     * results in onActivityResult.
     */
    private static final String MENU_POSITION = "menu_position";
    /**
     * Request code matched in onActivityResult, where a RESULT_OK reply carrying MENU_POSITION is
     * replayed as a drawer selection.
     */
    private static final int CALC_BOOK_CODE = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_car_list_detail_large);

        mTitle = getTitle();
        // Resource fallback titles; setNavigationItems overwrites them with the language titles
        // when a Lang is available.
        mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
        mDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Must run before setCarparkCount, which indexes mNavigationItems at 1 and calls
        // notifyDataSetChanged on mAdapter; both are created here.
        setNavigationItems();

        setPhoneNumber();

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toggle drives the home icon and the drawer; opening the drawer also sends an
        // analytics event for the screen on top.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close)
        {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                trackOpenMenu();
            }
        };

        // Registering the toggle as the drawer listener is what lets it react to drawer slides and
        // run the onDrawerOpened override above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        setCallButton();
        setCarparkCount();

        // Callers must put a ContentType under CONTENT_TYPE, because setContent switches on it and
        // a switch on null throws NullPointerException.
        mContentType = (ContentType)getIntent().getSerializableExtra(CONTENT_TYPE);

        setContent();

    }

    /**
     * Only SEARCH_RESULT and CAR_PARK fill the first pane; any other ContentType leaves the
     * containers as the layout defines them.
     */
    private void setContent() {
        switch (mContentType) {
            case SEARCH_RESULT:

                // The intent's search parameters and sort list are copied into a map that
                // setFirstFragment turns into the fragment's argument Bundle.
                HashMap<String, Serializable> paramsAdditional = new HashMap<>();
                paramsAdditional.put(SEARCH_PARAMS, (SelectParams) getIntent().getSerializableExtra(SEARCH_PARAMS));
                paramsAdditional.put(SEARCH_SORT, (ArrayList) getIntent().getSerializableExtra(SEARCH_SORT));
                // Set when the search is reopened from history, which then does not record it again.
                paramsAdditional.put(HISTORY, getIntent().getBooleanExtra(HISTORY, false));
                // No back-stack entry, so Back leaves the activity rather than returning to an
                // empty first pane.
                setFirstFragment(new SearchResultLargeFragment(), false, paramsAdditional);
                break;
            case CAR_PARK:
                // The car-park list replaces whatever the first pane held, and drawer position 1
                // is highlighted to match.
                setFirstFragment(new CarParkLargeFragment(), false, null);
                if (mAdapter != null) {
                    mAdapter.setSelectedPosition(1);
                }
                break;
        }
    }

    /**
     * Copies every params entry into a Bundle with putSerializable and attaches it before the
     * transaction, since arguments have to be set before the fragment is added. With isBackstack
     * the fragment is tagged and the back-stack entry is named after its simple class name;
     * otherwise it replaces the pane untagged, so later lookups here go by container id instead.
     */
    public void setFirstFragment(Fragment fragment, boolean isBackstack, HashMap<String, Serializable> params) {
        if(params != null) {
            Bundle args = new Bundle();
            for (Iterator<Map.Entry<String, Serializable>> it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Serializable> entry = it.next();
                args.putSerializable(entry.getKey(), entry.getValue());
            }
            fragment.setArguments(args);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_first_fragment, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_first_fragment, fragment)
                    .commit();
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the detail container keeps its layout space and
     * the list pane does not resize.
     */
    public void showDetail(boolean isVisible) {
        View secondFragment = findViewById(R.id.activity_second_fragment);
        if (isVisible) {
            (secondFragment).setVisibility(View.VISIBLE);
        } else {
            (secondFragment).setVisibility(View.INVISIBLE);
            // Whatever detail fragment occupies the second pane is asked to drop its action bar
            // items, so they do not stay visible over a hidden pane.
            Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.activity_second_fragment);
            // Exact class match: a subclass of CarDetailLargeFragment would keep its action bar
            // items. The car park's detail hides its own items the same way.
            if (fragment != null && fragment.getClass().equals(CarDetailLargeFragment.class)) {
                CarDetailLargeFragment searchFragment = (CarDetailLargeFragment) fragment;
                searchFragment.hideActionBarItems();
            } else if (fragment instanceof CarParkDetailLargeFragment) {
                ((CarParkDetailLargeFragment) fragment).hideActionBarItems();
            }
        }
    }

    /**
     * Same argument copying and back-stack handling as setFirstFragment, but aimed at the detail
     * container.
     */
    public void setSecondFragment(Fragment fragment, boolean isBackstack, HashMap<String, Serializable> params) {

        if (params != null) {
            Bundle args = new Bundle();
            for (Iterator<Map.Entry<String, Serializable>> it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Serializable> entry = it.next();
                args.putSerializable(entry.getKey(), entry.getValue());
            }
            fragment.setArguments(args);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_second_fragment, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_second_fragment, fragment)
                    .commit();
        }
    }

    /**
     * Arguments are attached as in setFirstFragment, then the first and second panes' parent is
     * hidden and the third container shown, so the new fragment takes the full width.
     * showCarDetail reverses this.
     */
    public void setThirdFragment(Fragment fragment, boolean isBackstack, HashMap<String, Serializable> params) {

        if (params != null) {
            Bundle args = new Bundle();
            for (Iterator<Map.Entry<String, Serializable>> it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Serializable> entry = it.next();
                args.putSerializable(entry.getKey(), entry.getValue());
            }
            fragment.setArguments(args);
        }

        (findViewById(R.id.llMainFragments)).setVisibility(View.GONE);
        (findViewById(R.id.activity_third_fragment)).setVisibility(View.VISIBLE);
        // Back-stack entries here are named by simple class name, as in the other two set methods.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBackstack) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_third_fragment, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_third_fragment, fragment)
                    .commit();
        }
    }

    /**
     * Restores the two-pane layout hidden by setThirdFragment, then passes the id on only when the
     * first pane holds exactly CarParkLargeFragment; otherwise the id is ignored.
     */
    public void showCarDetail(String id) {
        (findViewById(R.id.llMainFragments)).setVisibility(View.VISIBLE);
        (findViewById(R.id.activity_third_fragment)).setVisibility(View.GONE);
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if (fragment != null && fragment.getClass().equals(CarParkLargeFragment.class)) {
            CarParkLargeFragment searchFragment = (CarParkLargeFragment) fragment;
            searchFragment.setCarDetail(id);
        }
    }

    /**
     * Same layout restore as the overload above, without an id.
     */
    public void showCarDetail() {
        (findViewById(R.id.llMainFragments)).setVisibility(View.VISIBLE);
        (findViewById(R.id.activity_third_fragment)).setVisibility(View.GONE);
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if (fragment != null && fragment.getClass().equals(CarParkLargeFragment.class)) {
            CarParkLargeFragment searchFragment = (CarParkLargeFragment) fragment;
            searchFragment.setCarDetail();
        }
    }

    /**
     * Public so the number can be refreshed after onCreate; it shows the same value that
     * callNumber dials.
     */
    public void setPhoneNumber() {
        RobotoTextView tvPhoneNumber = (RobotoTextView) findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setText(getPhoneNumber());
    }

    /**
     * Reads the last entry of the fragment manager's list and compares its exact class against
     * pairs of phone and large fragment classes to choose an analytics category. Action and label
     * stay the same; some screens share a category: image screens report as car detail, the three
     * saved and history screens as stored history, and contacts and contact form as contacts form.
     * When no class matches, no event is sent. Example: a CarParkLargeFragment on top sends the
     * carpark view category.
     */
    private void trackOpenMenu(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Guards against a missing manager, a missing list, or a null last entry before any class
        // is compared.
        if(fragmentManager != null && fragmentManager.getFragments() != null && fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1) != null) {
            if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SearchFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SearchLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SearchResultFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SearchResultLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CarDetailFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CarDetailLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ImageFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ImageLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CalcFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CalcLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == BookCarFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == BookCarLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CarParkFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == CarParkLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == NewRepurchaseFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == NewRepurchaseLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ContactsFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == WhyAAAFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == WhyAAALargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_why_aaa_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ShopsFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ShopsLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ShopDetailFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == MapDetailFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_map_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == AAAAutoFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == LoginFragment.class || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == LoginLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == MyAAAFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == MyAAALargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_my_aaa_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ProfileFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ProfileLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SettingsFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SettingsLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == MessagesFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == MessagesLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_messages_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ActionFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ActionLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_actions_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ActionDetailFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ActionDetailLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_action_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SavedFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SavedLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SavedSeachFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == SavedSeachLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == HistorySearchFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == HistorySearchLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ContactFormFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == RegistrationFragment.class
                    || fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == RegistrationLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            } else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ResetFragment.class ||
                    fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1).getClass() == ResetLargeFragment.class) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_forgot_pswd_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
        }
    }

    /**
     * The drawer's call row starts the dialer through callNumber, which also logs the click.
     */
    private void setCallButton(){
        RelativeLayout rlCallButton = (RelativeLayout)findViewById(R.id.left_drawer_call);
        rlCallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callNumber();
            }
        });

    }

    /**
     * Builds seven language titles in the order selectItem's switch expects: search, car park,
     * repurchase, AAA Auto, shops, My AAA, actions. Without a Lang it falls back to the resource
     * array. Items are appended to mNavigationItems, which starts empty, so this is meant to run
     * once from onCreate.
     */
    private void setNavigationItems() {
        Lang lang = LangSingleton.getInstance().getLang();
        if(lang != null) {
            ArrayList<String> items = new ArrayList<>();
            items.add(lang.getCarSearchTitle());
            items.add(lang.getCarparkTitle());
            items.add(lang.getCarRepurchaseTitle());
            items.add(lang.getAaaAutoTitle());
            items.add(lang.getAaaShops());
            items.add(lang.getMyAAATitle());
            items.add(lang.getActionsTitle());
            // Presizing the array lets toArray fill it in place instead of allocating a new one.
            mMenuTitles = new String[items.size()];
            mMenuTitles = items.toArray(mMenuTitles);
        } else {
            mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        }
        for (String item : mMenuTitles) {
            mNavigationItems.add(new NavigationItem(item));
        }
        mAdapter = new NavigationLargeAdapter(this, mNavigationItems);
        mDrawerList.setAdapter(mAdapter);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The toggle consumes the home icon tap to open or close the drawer; every other item goes to
     * the superclass.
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
     * Called from drawer taps and from onActivityResult. Every position from 0 to 6 except 1 sets
     * RESULT_OK with MENU_POSITION and finishes, so the caller shows that section; for example,
     * tapping position 4 returns MENU_POSITION 4. Position 1 switches the first pane to the car
     * park in place. The drawer closes in every case.
     */
    public void selectItem(int position) {

        // The highlight is moved before the switch, even for entries that then finish the
        // activity.
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(position);
        }

        Fragment fragment = null;
        // Cases 3 to 6 reuse this Intent; cases 0 and 2 replace it with a fresh one, with the same
        // effect.
        Intent data = new Intent();
        switch (position) {
            case 0:
                data = new Intent();
                data.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, data);
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_search_click);
                // finish only schedules the close, so whichever comes first, this or the analytics
                // event, both still run.
                finish();
                break;

            case 1:

                // Reloads only when the car park is not already shown, so tapping the entry again
                // keeps the current list and detail.
                if(mContentType != ContentType.CAR_PARK){
                    mContentType = ContentType.CAR_PARK;
                    // The detail pane is hidden first so a search result's detail is not left
                    // beside the car-park list.
                    showDetail(false);
                    setContent();
                }
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_carpark_click);

                break;

            case 2:
                data = new Intent();
                data.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, data);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_repurchase_click);

                break;

            case 3:

                data.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, data);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_aaa_auto_click);
                break;

            case 4:

                data.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, data);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_shops_click);
                break;

            case 5:

                data.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, data);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_my_aaa_click);
                break;

            case 6:

                data.putExtra(MENU_POSITION, position);
                setResult(Activity.RESULT_OK, data);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_actions_click);
                break;

            // Reached only for positions outside 0 to 6; it is the only case that sets fragment,
            // leading to the block below.
            default:
                fragment = SearchFragment.getInstance();
                break;

        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry before
            // SearchFragment replaces the detail pane.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_second_fragment, fragment, fragment.getClass().getSimpleName())
                    .commit();

            // Highlight the selected item.
            mDrawerList.setItemChecked(position, true);
            // The title comes from the same position index, so mMenuTitles has to cover every
            // position that reaches this block.
            setTitle(mMenuTitles[position]);
        }
        mDrawerLayout.closeDrawer(mDrawer);

    }

    /**
     * Forwards the tapped row position unchanged, which is why drawer row order must match
     * selectItem's cases.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than calling directly.
     * resolveActivity returning null means no app handles the intent, and the tap then does
     * nothing apart from the analytics event. An empty number still yields a bare "tel:" URI.
     */
    private void callNumber() {
        AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_call_click);
        String number = getPhoneNumber();
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        if (callIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    /**
     * Loads every Stock row through ActiveAndroid's Select and returns the phone of the first row
     * whose country id equals the market preference, ignoring case; for example, a market "cz"
     * matches a row with country id "CZ". With no match, or no rows, the result is the empty
     * string.
     */
    private String getPhoneNumber(){
        String number = "";
        final List<Stock> stockList = new Select().from(Stock.class).execute();
        Preferences pref = new Preferences(this);

        for(Stock stock : stockList){
            if(stock.getCountryId().equalsIgnoreCase(pref.getMarket())){
                number+=stock.getPhone();
                break;
            }
        }
        return number;
    }

    /**
     * Keeps mTitle in step with what the support action bar displays; selectItem uses this for the
     * SearchFragment case.
     */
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
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Counts all Car rows and shows the count on drawer item 1; for example, three stored cars
     * give a badge of 3. The adapter has to be notified to redraw. When the first pane holds
     * exactly SearchResultLargeFragment, it is told to refresh its car-park state too. It must not
     * run before setNavigationItems.
     */
    public void setCarparkCount() {
        int number = 0;

        List<Car> listCar = new Select().from(Car.class).execute();
        number = listCar.size();
        mNavigationItems.get(1).setCount(number);

        mAdapter.notifyDataSetChanged();

        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if (fragment != null && fragment.getClass().equals(SearchResultLargeFragment.class)) {
            SearchResultLargeFragment searchFragment = (SearchResultLargeFragment) fragment;
            searchFragment.setCarPark();
        }
    }

    /**
     * Forwards the request only when the first pane's class is exactly SearchResultLargeFragment;
     * any other fragment ignores it.
     */
    public void startShowcaseView() {
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if (fragment != null && fragment.getClass().equals(SearchResultLargeFragment.class)) {
            SearchResultLargeFragment searchFragment = (SearchResultLargeFragment) fragment;
            searchFragment.setShowcaseView();
        }
    }

    /**
     * The removal is forwarded only when the car-park list fills the first pane; in any other
     * state the call does nothing.
     */
    public void deleteCar(String deleteCarId) {
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if (fragment != null && fragment.getClass().equals(CarParkLargeFragment.class)) {
            CarParkLargeFragment searchFragment = (CarParkLargeFragment) fragment;
            searchFragment.deleteCar(deleteCarId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Nothing is written to outState, and onCreate reads only intent extras, not
     * savedInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Lets hosted fragments ask whether the first pane is in search-result or car-park mode.
     */
    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * Only CALC_BOOK_CODE is handled. A RESULT_OK reply is replayed through selectItem, so a
     * returned 1 switches to the car park in place, while any other position finishes this
     * activity too. A missing extra defaults to 0, the search entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case CALC_BOOK_CODE:
                if(resultCode == Activity.RESULT_OK) {
                    int position = data.getIntExtra(MENU_POSITION, 0);
                    selectItem(position);
                }
                break;
        }
    }

    /**
     * Returns the chosen id under ACTION_ID and closes, so the calling activity opens that screen.
     */
    public void showActionFragment(int id) {
        Intent data = new Intent();
        data.putExtra(ACTION_ID, id);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * As the overload above, but also returns params under SEARCH_PARAMS for the calling activity
     * to use.
     */
    public void showActionFragment(int id, Serializable params) {
        Intent data = new Intent();
        data.putExtra(ACTION_ID, id);
        data.putExtra(SEARCH_PARAMS, params);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Applies only when the detail pane holds exactly CarDetailLargeFragment; subclasses and other
     * fragments are left alone.
     */
    public void setActionBar() {
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.activity_second_fragment);
        if (fragment != null && fragment.getClass().equals(CarDetailLargeFragment.class)) {
            CarDetailLargeFragment searchFragment = (CarDetailLargeFragment) fragment;
            searchFragment.setActionbar();
        }
    }

    /**
     * True only when the first pane's fragment class is exactly CarParkLargeFragment; search
     * results or an empty pane give false.
     */
    public boolean isCarPark() {
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if (fragment != null && fragment.getClass().equals(CarParkLargeFragment.class)) {
            return true;
        }
        return false;
    }


}
