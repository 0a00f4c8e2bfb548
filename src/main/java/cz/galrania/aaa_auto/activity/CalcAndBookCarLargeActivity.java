/*
 * Hosts the large-screen calculator and car booking screen inside a navigation drawer, with three
 * fragment containers that callers fill through setFirstFragment, setSecondFragment and
 * showFragment, each copying a map of serializable values into the fragment's arguments. onCreate
 * builds the drawer entries from the loaded language strings or a resource array, shows the phone
 * number of the stock matching the saved market, wires the call row and the drawer toggle, and
 * puts the stored car count on the carpark entry. Choosing a drawer entry either restarts the main
 * large activity or finishes this one with the chosen position as its result. Opening the drawer
 * sends an analytics event whose category depends on the class of the last fragment the manager
 * holds.
 */
package cz.galrania.aaa_auto.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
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
 * Extends the appcompat ActionBarActivity so getSupportActionBar and the support fragment manager
 * are available; every fragment transaction here goes through that support manager.
 */
public class CalcAndBookCarLargeActivity extends ActionBarActivity{

    /**
     * Extra key under which drawer positions 1 to 6 are handed back through setResult before the
     * activity finishes.
     */
    private static final String MENU_POSITION="menu_position";

    /**
     * Created in onCreate and then used by onPostCreate, onOptionsItemSelected and
     * onConfigurationChanged, which therefore rely on onCreate having run first.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The drawer panel itself, which is what closeDrawer needs; it is a different view from
     * mDrawerList, which holds only the rows.
     */
    private RelativeLayout mDrawer;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavigationLargeAdapter mAdapter;
    /**
     * Backing list for mAdapter, with one NavigationItem per entry of mMenuTitles in the same
     * order, so index 1 is the carpark entry whose count setCarparkCount updates.
     */
    private ArrayList<NavigationItem> mNavigationItems=new ArrayList<>();
    private CharSequence mTitle;
    /**
     * Indexed by drawer position; the default branch of selectItem reads its title from here.
     */
    private String[] mMenuTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, because window features cannot be added once
        // content is set; it enables the indeterminate progress indicator in the action bar.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_calc_book_car_large);

        // Starts as the activity label until the setTitle override stores a new one.
        mTitle=getTitle();
        // Resource titles serve as a starting value; setNavigationItems replaces them with the
        // language strings when a Lang is loaded.
        mMenuTitles=getResources().getStringArray(R.array.menu_large_array);

        mDrawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList=(ListView)findViewById(R.id.left_drawer_list);
        mDrawer=(RelativeLayout)findViewById(R.id.left_drawer);
        // The shadow is drawn over the content at the start edge, the side the drawer opens from.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Must run before setCarparkCount at the end of onCreate, which reads
        // mNavigationItems.get(1) and calls mAdapter; both exist only after this call.
        setNavigationItems();
        // Needs the layout inflated above, since it looks up tvPhoneNumber in it.
        setPhoneNumber();

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());



        // Shows the home affordance so the drawer toggle can use it; taps on it arrive in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //create ActionBarToggle
        mDrawerToggle=new ActionBarDrawerToggle(this,mDrawerLayout,R.drawable.ic_drawer,
                R.string.drawer_open,R.string.drawer_close){
            public void onDrawerClosed(View view){
                super.onDrawerClosed(view);
            }
            // Calls super first so the toggle still updates its indicator, then records which
            // screen the menu was opened from.
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                trackOpenMenu();
            }
        };

        // Making the toggle the drawer listener is what routes open and close events to the
        // overridden callbacks above and keeps the home indicator in step.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Needs the inflated layout for the left_drawer_call row.
        setCallButton();

        // Reads the Car table on every creation, so the badge reflects the rows stored at that
        // moment.
        setCarparkCount();
    }

    /**
     * Puts fragment into the activity_first_fragment container after copying every entry of obj
     * into a new arguments Bundle as a Serializable. obj must not be null, because its entrySet is
     * read directly; an empty map gives empty arguments. With isBackstack the transaction is
     * tagged and pushed on the back stack under the class's simple name, so Back restores the
     * previous fragment and findFragmentByTag can find it. Without it the old fragment is replaced
     * with no tag and no way back. setArguments must happen before the commit, while the fragment
     * is not yet attached.
     */
    public void setFirstFragment(Fragment fragment,boolean isBackstack,HashMap<String,Serializable> obj){
        Bundle args = new Bundle();
        Iterator it = obj.entrySet().iterator();
        while (it.hasNext()) {
            // The raw Iterator forces this unchecked cast; keys and values are passed on from the
            // caller's map unchanged.
            Map.Entry<String,Serializable> entry = (Map.Entry<String,Serializable>)it.next();
            args.putSerializable(entry.getKey(),entry.getValue());
        }
        fragment.setArguments(args);

        FragmentManager fragmentManager=getSupportFragmentManager();

        if(isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_first_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        }else
        {
            fragmentManager.beginTransaction().replace(R.id.activity_first_fragment, fragment).commit();
        }

    }
    /**
     * Same argument copying and back stack rule as setFirstFragment, but targets
     * activity_second_fragment, the container that the default branch of selectItem also replaces.
     */
    public void setSecondFragment(Fragment fragment,boolean isBackstack,HashMap<String,Serializable> obj){
        Bundle args = new Bundle();
        Iterator it = obj.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,Serializable> entry = (Map.Entry<String,Serializable>)it.next();
            args.putSerializable(entry.getKey(),entry.getValue());
        }
        fragment.setArguments(args);

        FragmentManager fragmentManager=getSupportFragmentManager();
        if(isBackstack)
        {
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment,fragment,fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        }else
        {
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment,fragment).commit();
        }
    }

    /**
     * Queries the Stock table on each call through getPhoneNumber, and shows empty text when no
     * stock matches the saved market.
     */
    public void setPhoneNumber(){
        RobotoTextView phoneNumber=(RobotoTextView)findViewById(R.id.tvPhoneNumber);
        phoneNumber.setText(getPhoneNumber());
    }

    /**
     * Takes the last element of the list returned by getFragments and sends a top-bar menu click
     * event whose category names that screen. Classes are compared with ==, so a subclass of a
     * listed fragment matches no branch, and nothing is sent for such a fragment or for any
     * fragment not in the chain.
     */
    private void trackOpenMenu(){
        FragmentManager fragmentManager=getSupportFragmentManager();
        // Nothing is sent when the manager has no fragment list or its last slot is null; the
        // support manager can leave null slots in that list.
        if(fragmentManager!=null && fragmentManager.getFragments()!=null && fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1)!=null)
        {
            // The phone and large variants of each screen share one category, so the event does
            // not depend on which layout is in use.
            if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SearchFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SearchLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SearchResultFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SearchResultLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_search_results_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==CarDetailFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==CarDetailLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ImageFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ImageLargeFragment.class)
            {
                // Full-size image screens report the car detail category rather than one of their
                // own.
                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==CalcFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==CalcLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==BookCarFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==BookCarLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==CarParkFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==CarParkLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_carpark_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==NewRepurchaseFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==NewRepurchaseLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ContactsFragment.class)
            {
                // Only the phone-sized ContactsFragment is listed here; it shares the contacts
                // form category with ContactFormFragment further down.
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==WhyAAAFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==WhyAAALargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_why_aaa_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ShopsFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ShopsLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branches_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ShopDetailFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==MapDetailFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_map_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==AAAAutoFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_aaa_auto_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==LoginFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==LoginLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==MyAAAFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==MyAAALargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_my_aaa_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ProfileFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ProfileLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SettingsFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SettingsLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==MessagesFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==MessagesLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_messages_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ActionFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ActionLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_actions_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ActionDetailFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ActionDetailLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_action_detail_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SavedFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SavedLargeFragment.class)
            {
                // Saved cars, saved searches and search history all report the same stored history
                // category.
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SavedSeachFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==SavedSeachLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==HistorySearchFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==HistorySearchLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_stored_history_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ContactFormFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==RegistrationFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==RegistrationLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }else if(fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ResetFragment.class||fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1).getClass()==ResetLargeFragment.class)
            {
                AutoApplication.getInstance().sendEvent(R.string.analytics_forgot_pswd_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_menu_topbar_click);
            }
        }
    }

    /**
     * A tap on the call row in the drawer goes to callNumber, which sends its own analytics event
     * before dialing.
     */
    private void setCallButton(){
        RelativeLayout callButton=(RelativeLayout) findViewById(R.id.left_drawer_call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber();
            }
        });
    }

    /**
     * Builds seven drawer entries from the loaded language, in the order that the cases of
     * selectItem expect: 0 search, 1 carpark, 2 repurchase, 3 AAA Auto, 4 shops, 5 My AAA, 6
     * actions. Entries are appended to mNavigationItems without clearing it first; onCreate is the
     * only caller in this class, so the list starts empty.
     */
    private void setNavigationItems(){
        Lang lang= LangSingleton.getInstance().getLang();
        if(lang!=null)
        {
            ArrayList<String> titles=new ArrayList<>();
            titles.add(lang.getCarSearchTitle());
            titles.add(lang.getCarparkTitle());
            titles.add(lang.getCarRepurchaseTitle());
            titles.add(lang.getAaaAutoTitle());
            titles.add(lang.getAaaShops());
            titles.add(lang.getMyAAATitle());
            titles.add(lang.getActionsTitle());
            // Sizing the array to the list lets toArray fill it in place rather than allocate
            // another.
            mMenuTitles=new String[titles.size()];
            mMenuTitles=titles.toArray(mMenuTitles);
        }else
            mMenuTitles=getResources().getStringArray(R.array.menu_large_array);
        for(String item:mMenuTitles){
            mNavigationItems.add(new NavigationItem(item));
        }

        // The adapter is kept in a field so that selectItem and setCarparkCount can update the
        // selection and the count later.
        mAdapter=new NavigationLargeAdapter(this,mNavigationItems);
        mDrawerList.setAdapter(mAdapter);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the home button by opening or closing the drawer; any other item
        // falls through to the default handling.
        if(mDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks position as selected in the adapter, then acts on it. Position 0 starts
     * MainLargeActivity and finishes this one. Positions 1 to 6 finish with RESULT_OK and an
     * intent carrying the position under MENU_POSITION, which leaves the caller to open that
     * screen. Any other position reaches the default branch, the only one that sets fragment and
     * swaps the screen within this activity.
     */
    public void selectItem(int position)
    {
        if(mAdapter!=null) {
            mAdapter.setSelectedPosition(position);
        }
        Fragment fragment=null;
        // Shared result intent for cases 1 to 6; case 0 builds its own intent to start an
        // activity.
        Intent intent=new Intent();

        switch (position) {
            case 0:
                Intent i=new Intent(this,MainLargeActivity.class);
                // CLEAR_TOP finishes every activity above an existing MainLargeActivity in the
                // task, so returning to search does not pile a new copy on top of this one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_search_click);
                // finish only schedules the close, so code after it still runs; cases 1 to 6 rely
                // on this because they send their event after calling finish.
                finish();
                break;
            case 1:
                intent.putExtra(MENU_POSITION,position);
                // Example: choosing the carpark row returns RESULT_OK with MENU_POSITION set to 1
                // to the activity that started this one for a result.
                setResult(RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_carpark_click);
                break;
            case 2:
                intent.putExtra(MENU_POSITION,position);
                setResult(RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_repurchase_click);
                break;
            case 3:
                intent.putExtra(MENU_POSITION,position);
                setResult(RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_aaa_auto_click);
                break;
            case 4:
                intent.putExtra(MENU_POSITION,position);
                setResult(RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_shops_click);
                break;
            case 5:
                intent.putExtra(MENU_POSITION,position);
                setResult(RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_my_aaa_click);
                break;
            case 6:
                intent.putExtra(MENU_POSITION,position);
                setResult(RESULT_OK, intent);
                finish();
                AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_actions_click);
                break;
            default:
                fragment=SearchFragment.getInstance();
                break;
        }

        if (fragment != null)
        {
            FragmentManager fragmentManager=getSupportFragmentManager();
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back stack,
            // so Back cannot return to fragments that the show methods pushed before this swap.
            fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The fragment is tagged with its class name but not added to the back stack, so it
            // becomes the new base screen of the second container.
            fragmentManager.beginTransaction().replace(R.id.activity_second_fragment,fragment,fragment.getClass().getSimpleName()).commit();
            mDrawerList.setItemChecked(position, true);
            // Goes through the setTitle override below, so the title is also stored in mTitle.
            setTitle(mMenuTitles[position]);
            // Closes the drawer panel rather than the list, because closeDrawer expects the drawer
            // child view.
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    /**
     * Routes taps on drawer rows to selectItem, passing the row position unchanged.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            selectItem(position);
        }
    }

    /**
     * Sends the call click event, then opens the dialer with the market's phone number filled in.
     * ACTION_DIAL leaves the user to confirm the call and needs no call permission. When no stock
     * matches, the URI is just tel: with no number after it.
     */
    private void callNumber(){
        AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_call_click);

        String uri="";
        uri=getPhoneNumber();

        Intent intent=new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+uri));
        // Starting the intent only when an activity resolves it avoids ActivityNotFoundException
        // on devices without a dialer.
        if(intent.resolveActivity(getPackageManager())!=null){
            startActivity(intent);
        }
    }

    /**
     * Loads every Stock row through ActiveAndroid and returns the phone of the first row whose
     * country id equals the market stored in Preferences, ignoring case, or an empty string if no
     * row matches. Example: with market cz and rows whose country ids are sk and then CZ, the loop
     * skips sk, appends the phone of the CZ row to the empty string and stops.
     */
    private String getPhoneNumber(){
        String number="";
        List<Stock> stocks=new Select().from(Stock.class).execute();
        Preferences pref=new Preferences(CalcAndBookCarLargeActivity.this);
        // The break keeps only the first match, so two stocks for one country never get their
        // numbers concatenated.
        for(Stock stock:stocks){
            if(stock.getCountryId().equalsIgnoreCase(pref.getMarket())){
                number=number+stock.getPhone();
                break;
            }
        }

        return number;
    }

    /**
     * Same argument copying and back stack rule as setFirstFragment, but targets the
     * activity_main_fragment container.
     */
    public void showFragment(Fragment fragment,boolean isBackstack,HashMap<String,Serializable> obj){
        Bundle args = new Bundle();
        Iterator it = obj.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,Serializable> entry = (Map.Entry<String,Serializable>)it.next();
            args.putSerializable(entry.getKey(),entry.getValue());
        }
        fragment.setArguments(args);

        FragmentManager fragmentManager=getSupportFragmentManager();
        if(isBackstack) {
            fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
        }else
        {
            fragmentManager.beginTransaction().replace(R.id.activity_main_fragment, fragment).commit();
        }
    }

    /**
     * Overrides the activity's setTitle(CharSequence), so every title change, including the one in
     * selectItem, is kept in mTitle and shown on the support action bar.
     */
    public void setTitle(CharSequence title)
    {
        mTitle=title;
        this.getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer's open or closed state once the activity has
        // been restored; this step needs mDrawerToggle, which onCreate created.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on so the toggle can reload its resources for it.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Leaves outState untouched and does not call super, so no view or fragment state for this
     * activity is written into it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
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
     * Counts all Car rows, shows that number on drawer entry 1 (the carpark entry) and redraws the
     * list. It also tells a search result fragment in the first container, if there is one, to
     * refresh its carpark state. It needs setNavigationItems to have run, since it uses mAdapter
     * and index 1 of mNavigationItems.
     */
    public void setCarparkCount(){
        int count=new Select().from(Car.class).execute().size();
        mNavigationItems.get(1).setCount(count);
        mAdapter.notifyDataSetChanged();

        // The cast expects the first container to hold a SearchResultLargeFragment or nothing;
        // when it is empty the lookup returns null and only the drawer count changes.
        SearchResultLargeFragment fragment=(SearchResultLargeFragment) getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment);
        if(fragment!=null)
        {
            fragment.setCarPark();
        }

    }

    /**
     * Returns the parameters of the calculator fragment with id frCalcLarge, or null when no such
     * fragment is attached, so callers have to handle null.
     */
    public CalcSend getCalcParams()
    {
        CalcLargeFragment fragment=(CalcLargeFragment)getSupportFragmentManager().findFragmentById(R.id.frCalcLarge);
        if(fragment!=null)
        {
            return fragment.getCalcParams();
        }
        return null;
    }
}
