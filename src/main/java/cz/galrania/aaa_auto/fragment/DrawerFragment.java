package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.adapter.NavigationLargeAdapter;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.NavigationItem;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment acting as a Drawer for large devices
 */
public class DrawerFragment extends TaskFragment implements AdapterView.OnItemClickListener {

	/* Main fragment view */
	private View mRootView;

	/* List of titles of items for drawer */
	private String[] mMenuTitles;

	/* Drawer view */
	private ListView mDrawerList;

	/* Drawer list adapter */
	private NavigationLargeAdapter mAdapter;

	/* List of drawer navigation items */
	private ArrayList<NavigationItem> mNavigationItems = new ArrayList<NavigationItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Prevent to destroy fragment when phone orientation changed */
        setRetainInstance(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_drawer, container, false);

		setHasOptionsMenu(false);

		setView();

		setCallButton();

		return mRootView;
	}

	/**
	 * Set view components
	 */
	private void setView() {
		/* Getting Drawer menu items as String Array */
		mMenuTitles = getResources().getStringArray(R.array.menu_array);

		/* Getting Drawer list view*/
		mDrawerList = (ListView) mRootView.findViewById(R.id.drawer_list);
		/* Setting listener to handle press on list of items */
		mDrawerList.setOnItemClickListener(this);

		// Must run before setCarparkCount, which writes to item 1 of mNavigationItems and to
		// mAdapter.
		setNavigationItems();

		setPhoneNumber();

		setCarparkCount();
	}

	/**
	 * Set Model for drawer
	 */
	private void setNavigationItems(){
        // The title order defines the positions passed to selectItem. Index 1 must stay the
        // carpark, because setCarparkCount writes its count there.
        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            ArrayList<String> titles = new ArrayList<String>();
            titles.add(lang.getCarSearchTitle());
            titles.add(lang.getCarparkTitle());
            titles.add(lang.getCarRepurchaseTitle());
            titles.add(lang.getAaaAutoTitle());
            titles.add(lang.getAaaShops());
            titles.add(lang.getMyAAATitle());
            titles.add(lang.getActionsTitle());

            mMenuTitles = new String[titles.size()];
            mMenuTitles = titles.toArray(mMenuTitles);
        } else {
            // The fallback array must keep the same order, with the carpark at index 1. The
            // menu_array read in setView is overwritten here.
            mMenuTitles = getResources().getStringArray(R.array.menu_large_array);
        }

		/* Filling model; the retained fragment may build its view again */
		mNavigationItems.clear();
		for (String item : mMenuTitles) {
			mNavigationItems.add(new NavigationItem(item));
		}

		/* Setting adapter to view and process list of items */
		mAdapter = new NavigationLargeAdapter(getActivity(), mNavigationItems);
		mDrawerList.setAdapter(mAdapter);
	}

	/**
	 * On item clicked in drawer
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* Store selected position to adapter */
        if(mAdapter != null){
            // mAdapter is null until the view has been created.
            mAdapter.setSelectedPosition(position);
        }
		((MainLargeActivity) getActivity()).selectItem(position);
	}

    /**
     * Set selected position in drawer
     */
    public void setMenuPosition(int position) {
        /* Store selected position to adapter */
        if(mAdapter != null){
            // If called before the view exists, the position is dropped.
            mAdapter.setSelectedPosition(position);
        }
    }

    /**
	 * Get Phone number from Database and return it
	 */
	private String getPhoneNumber(){
		// Returns "" when no stock matches the market. Only the first match is used.
		String number = "";
		List<Stock> stocks = new Select().from(Stock.class).execute();
		Preferences pref = new Preferences(getActivity());
		for (Stock stock: stocks) {
			if (stock.getCountryId().equalsIgnoreCase(pref.getMarket())) {
				// Appending to "" and breaking gives exactly that stock's phone.
				number += stock.getPhone();
				break;
			}
		}
		return number;
	}

	/**
	 * Setup On click listener to Drawer Call button
	 */
	private void setCallButton() {
		RelativeLayout rlCallButton = (RelativeLayout) mRootView.findViewById(R.id.drawer_call);
		rlCallButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				callNumber();
			}
		});
	}

	/**
	 * Call Phone number
	 */
	public void callNumber() {
		AutoApplication.getInstance().sendEvent(R.string.analytics_menu_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_menu_view_label_call_click);
		String number = getPhoneNumber();
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + number));
		// Without an app that handles dialing, startActivity would throw
		// ActivityNotFoundException, so the click is ignored instead.
		if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(callIntent);
		}
	}

	/**
	 * Set Phone text under call button
	 */
	public void setPhoneNumber() {
		RobotoTextView tvPhoneNumber = (RobotoTextView) mRootView.findViewById(R.id.tvPhoneNumber);
		tvPhoneNumber.setText(getPhoneNumber());
	}

	/**
	 * Get number of items in carpark and set it to proper item right to name
	 */
	public void setCarparkCount() {
		// Loads every Car row only to count them.
		int count = new Select().from(Car.class).execute().size();
		mNavigationItems.get(1).setCount(count);
		mAdapter.notifyDataSetChanged();
	}

	@Override public void onResume() {
		super.onResume();
		// The carpark count can change while other screens are shown, so it is refreshed on resume
		// once the adapter exists.
		if (mNavigationItems != null && mAdapter != null) {
			setCarparkCount();
		}
	}
}
