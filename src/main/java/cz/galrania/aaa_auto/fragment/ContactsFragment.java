/*
 * Shows the head-office contact screen: email, phone and address rows that open the mail, dialer
 * and map apps, a write-us link, and a small static map with one marker. On each view creation it
 * reads the contact and the shop list from the local ActiveAndroid tables and asks the server only
 * when a table is empty. Server responses come back through onApiCallRespond, are saved to the
 * tables and then shown. The single mContact record feeds the text rows, the map marker and
 * camera, and the Shop handed to the map detail screen, so map setup waits until mContact is set.
 */
package cz.galrania.aaa_auto.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.ContactsRequest;
import cz.galrania.aaa_auto.client.request.ShopsRequest;
import cz.galrania.aaa_auto.client.response.ContactsResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.ShopsResponse;
import cz.galrania.aaa_auto.entity.ContactDb;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Shop;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for Contacts
 */
public class ContactsFragment extends TaskFragment implements OnApiCallListener {

	/* Main View */
	private static View mRootView;
	/* Activity */
	private MainActivity mActivity;

	/**
	 * Tracks the requests this fragment starts; each answered or failed call is passed to
	 * finishRequest, and any still running are cancelled in onDestroy.
	 */
	private RequestManager mRequestManager = new RequestManager();

	/* Local Data */
	private ContactDb mContact;
	/**
	 * Cleared before every fill, so building the view again does not duplicate shops.
	 */
	private ArrayList<ShopDb> mShops = new ArrayList<ShopDb>();

	/* Google Map */
	private GoogleMap mMap;
	/**
	 * Looked up again on every onCreateView, so it refers to the map fragment inside the current
	 * root view.
	 */
	private MapFragment mMapFragment;

	/**
	 * Key under which the head-office Shop is put into the argument map given to showFragment for
	 * MapDetailFragment.
	 */
	final private String SHOP_MAP = "shop_map";

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps mContact, mMap and the request manager across configuration changes, which lets
		// onCreateView reuse an already set-up map.
		setRetainInstance(true);
	}

	/**
	 * Create Main Fragment View
	 * Load Content and setup View
	 */
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// mRootView is static and can outlive a previous view creation; a view can have only one
		// parent, so it is detached from its old one before being returned again.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		try {
			// If inflation throws, the previous static mRootView is kept and reused, so the later
			// findViewById calls work on that older view.
			mRootView = inflater.inflate(R.layout.fragment_contact, container, false);
		} catch (InflateException ie) {
			/* map is already there, just return view as it is */
		}

		setHasOptionsMenu(false);

		mMapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.frMapContact);

		/* setup map fragment */
		if (savedInstanceState == null) {
			// On first creation the map fragment is retained too; after re-creation mMap is taken
			// from it, so setUpMapIfNeeded sees a non-null map and adds no second marker.
			mMapFragment.setRetainInstance(true);
		} else {
			mMap = mMapFragment.getMap();
		}

		// Order matters: labels first, then getContact may set mContact, and only then can
		// setUpMapIfNeeded place the marker.
		setView();

		getContact();

		getShops();

		// When the contact must come from the server, this call does nothing and the map is set up
		// later in onApiCallRespond.
		setUpMapIfNeeded();

		return mRootView;
	}

	/**
	 * Set view Components
	 */
	private void setView() {
		// Without a loaded language bundle the titles keep the text from the layout.
		Lang lang = LangSingleton.getInstance().getLang();
		if(lang != null){
			RobotoTextView tvEmailTitle = (RobotoTextView) mRootView.findViewById(R.id.tvEmailTitle);
			RobotoTextView tvPhoneTitle = (RobotoTextView) mRootView.findViewById(R.id.tvPhoneTitle);
			RobotoTextView tvCentralTitle = (RobotoTextView) mRootView.findViewById(R.id.tvCentralTitle);
			RobotoTextView tvWriteUs = (RobotoTextView) mRootView.findViewById(R.id.tvWriteUs);

			tvEmailTitle.setText(lang.getContactEmail());
			tvPhoneTitle.setText(lang.getContactTel());
			tvCentralTitle.setText(lang.getContactHqTitle());
			tvWriteUs.setText(lang.getContactsContactUs());
		}
	}

	//--------------------------------------------------------------------------------
	// Google Maps
	//--------------------------------------------------------------------------------
	// Map setup
	//--------------------------------------------------------------------------------

	/**
	 * Setup the map only if not already setup
	 */

	private void setUpMapIfNeeded() {
		// getMap may return null while the map is not ready, and the contact may still be on its
		// way from the server. Setup is then skipped and retried on the next onCreateView or when
		// the contact arrives.
		if (mMap == null && mContact != null) {
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				setUpMap();
				// The map is made static: with zoom and gestures off, a tap only reaches the map
				// and marker click listeners, which open the detail screen.
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setAllGesturesEnabled(false);
				zoomMarker();
			}
		}
	}

	/**
	 * Adjust marker on central shop coordinates
	 */
	private void zoomMarker() {
		// The camera move is deferred to the map view's next global layout.
		View mapView = mMapFragment.getView();
		// If the observer is no longer alive, no listener is added and the camera stays where it
		// is.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override @SuppressLint("NewApi") public void onGlobalLayout() {
					// Before Jelly Bean the removal method has the older name; removing the
					// listener on its first call makes the camera move once instead of on every
					// layout.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						//noinspection deprecation
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					// Centres on the contact's coordinates at map zoom level 13.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mContact.getLatitude(), mContact.getLongitude()), 13));
				}
			});
		}
	}

	@Override public void onResume() {
		super.onResume();
	}

	/**
	 * Adding markers on Map
	 */
	private void setUpMap() {
		addMarkersToMap();

		// Map clicks and marker clicks behave the same: the same analytics event, then
		// MapDetailFragment opened with a new Shop built from mContact.
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override public void onMapClick(LatLng arg0) {
				AutoApplication.getInstance()
					.sendEvent(R.string.analytics_contacts_view_category, R.string.analytics_map_click_action,R.string.analytics_contacts_view_label_map_click);
				/* Pass parameter Shop to MapDetail fragment */
				HashMap<String,Serializable> map = new HashMap<>();
				// Shop is stored as a Serializable value, so it can travel in the argument map.
				map.put(SHOP_MAP,getShop());
				mActivity.showFragment(new MapDetailFragment(),true,map);
			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override public boolean onMarkerClick(Marker arg0) {
				AutoApplication.getInstance()
					.sendEvent(R.string.analytics_contacts_view_category, R.string.analytics_map_click_action,R.string.analytics_contacts_view_label_map_click);
				HashMap<String,Serializable> map = new HashMap<>();
				map.put(SHOP_MAP,getShop());
				mActivity.showFragment(new MapDetailFragment(),true,map);
				// Returning true consumes the click, so the map does not also run its default
				// marker behaviour of opening the info window and centring.
				return true;
			}
		});
	}

	// Pass info about Central shop
	/**
	 * Store info about Central shop as Shop
	 */
	private Shop getShop() {
		// Name comes from the language HQ title or the string resource; address and coordinates
		// are copied from mContact, which is set whenever the map has been set up.
		Shop shop = new Shop();
		Lang lang = LangSingleton.getInstance().getLang();
		if(lang != null){
			shop.setName(lang.getContactHqTitle());
		}else{
			shop.setName(getString(R.string.contact_central));
		}

		shop.setCity(mContact.getCity());
		shop.setStreet(mContact.getStreet());
		shop.setLatitude(mContact.getLatitude());
		shop.setLongitude(mContact.getLongitude());
		shop.setPostal(mContact.getPostal());
		return shop;
	}

	/**
	 * Add central marker on google map
	 */
	private void addMarkersToMap() {
		String title = "";
		Lang lang = LangSingleton.getInstance().getLang();
		if(lang != null){
			title = lang.getContactHqTitle();
		}else{
			title = getString(R.string.contact_central);
		}
		// The snippet reads street, comma, postal code and city; e.g. "Main 1", "10000", "Town"
		// gives "Main 1, 10000 Town".
		mMap.addMarker(new MarkerOptions().position(new LatLng(mContact.getLatitude(), mContact.getLongitude())).title(title)
					.snippet(mContact.getStreet() + ", " + mContact.getPostal() + " " + mContact.getCity())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_aaa_mappin)));
	}


	//--------------------------------------------------------------------------------
	// Requests
	//--------------------------------------------------------------------------------

	/**
	 * Get All shops
	 * Return local data if available
	 * O/w start API Call
	 */
	private void getShops() {

		// A non-empty table is copied into mShops; a null or empty result starts a ShopsRequest
		// whose answer arrives in onApiCallRespond.
		List<ShopDb> shops = new Select().from(ShopDb.class).execute();

		if (shops != null && !shops.isEmpty()) {
			mShops.clear();
			mShops.addAll(shops);
		} else {
			ShopsRequest request = new ShopsRequest();
			mRequestManager.executeRequest(request, this);
		}

	}

	/**
	 * Get Central Shop
	 * Return local data if available
	 * O/w start API Call
	 */
	private void getContact() {

		// executeSingle yields the first row or null; null means nothing is cached yet, so the
		// contact is requested from the server.
		mContact = new Select().from(ContactDb.class).executeSingle();

		if (mContact != null) {
			setContact();
		} else {
			ContactsRequest request = new ContactsRequest();
			mRequestManager.executeRequest(request, this);
		}
	}

	/**
	 * Handle API Call response
	 */
	@Override public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
		runTaskCallback(new Runnable() {
			@Override public void run() {
				/* Central Shop Request finished - save response data and set it into view*/
				if (call.getRequest().getClass().equals(ContactsRequest.class)) {
					ContactsResponse resp = (ContactsResponse) response;
					// The server contact is wrapped as a ContactDb, stored, shown, and then the
					// map is set up now that mContact exists.
					mContact = new ContactDb(resp.getContact());
					saveContact();
					setContact();
					setUpMapIfNeeded();
					/* All Shops Request finished - save response data and set it into view*/
				} else if (call.getRequest().getClass().equals(ShopsRequest.class)) {
					ShopsResponse resp = (ShopsResponse) response;
					// Saving first and then re-reading the table makes mShops hold the stored
					// ShopDb rows.
					saveShops(resp.getShops().getShops());
					setShops();
				}
				// Runs after either branch and also for any other request type, so every answered
				// call is released.
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * Clear shops table and add whole new list of shops as ShopDb
	 */
	private void saveShops(ArrayList<Shop> shops) {
		Iterator<Shop> it = shops.iterator();
		// Delete and inserts commit together; if a save throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back, keeping the old rows.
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

	/**
	 * Get all shops from shops table and store them into local variable
	 */
	private void setShops() {
		List<ShopDb> shops = new Select().from(ShopDb.class).execute();
		mShops.clear();
		mShops.addAll(shops);
	}

	/**
	 * Clear ContactDb table and add new Central Shop as ContactDb
	 */
	private void saveContact() {
		// Deleting before saving leaves at most one contact row, which is the one getContact reads
		// back with executeSingle.
		new Delete().from(ContactDb.class).execute();
		mContact.save();
	}

	//--------------------------------------------------------------------------------
	// Set up view
	//--------------------------------------------------------------------------------

	/**
	 * Set Contact data into view
	 */
	private void setContact() {
		RelativeLayout rlEmail = (RelativeLayout) mRootView.findViewById(R.id.rlEmail);
		RobotoTextView tvEmail = (RobotoTextView) mRootView.findViewById(R.id.tvEmail);
		RelativeLayout rlPhone = (RelativeLayout) mRootView.findViewById(R.id.rlPhone);
		RobotoTextView tvPhone = (RobotoTextView) mRootView.findViewById(R.id.tvPhone);
		RelativeLayout rlCentral = (RelativeLayout) mRootView.findViewById(R.id.rlCentral);
		RobotoTextView tvStreet = (RobotoTextView) mRootView.findViewById(R.id.tvStreet);
		RobotoTextView tvCity = (RobotoTextView) mRootView.findViewById(R.id.tvCity);
		LinearLayout llWriteUs = (LinearLayout) mRootView.findViewById(R.id.llWriteUs);


		llWriteUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_view_category,
						R.string.analytics_button_click_action, R.string.analytics_contacts_view_label_write_us_click);
				MainActivity activity = (MainActivity) getActivity();
				activity.showFragment(new ContactFormFragment(), true);
			}
		});

		// Fills the rows from mContact; the city line joins postal code and city, e.g. "10000" and
		// "Town" give "10000 Town".
		tvEmail.setText(mContact.getEmail());
		tvPhone.setText(mContact.getPhone());
		tvStreet.setText(mContact.getStreet());
		tvCity.setText(mContact.getPostal() + " " + mContact.getCity());

		rlEmail.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				AutoApplication.getInstance()
					.sendEvent(R.string.analytics_contacts_view_category, R.string.analytics_label_click_action,R.string.analytics_contacts_view_label_email_click);
				// fromParts builds a mailto URI for the contact's address, and ACTION_SENDTO lets
				// a mail app open a new message to it.
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", mContact.getEmail(), null));
				startActivity(intent);
			}
		});

		rlPhone.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				AutoApplication.getInstance()
					.sendEvent(R.string.analytics_contacts_view_category, R.string.analytics_label_click_action,R.string.analytics_contacts_view_label_phone_click);
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call itself.
				callIntent.setData(Uri.parse("tel:" + mContact.getPhone()));
				startActivity(callIntent);

			}
		});

		rlCentral.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				AutoApplication.getInstance()
					.sendEvent(R.string.analytics_contacts_view_category, R.string.analytics_label_click_action,R.string.analytics_contacts_view_label_address_click);
				// The geo URI with a query asks a map app to pin the coordinates; e.g. 50.1 and
				// 14.4 give "geo:0,0?q=50.1,14.4".
				String map = "geo:0,0?q=" + String.valueOf(mContact.getLatitude()) + "," + String.valueOf(mContact.getLongitude());
				Uri location = Uri.parse(map);
				Intent mapCall = new Intent(Intent.ACTION_VIEW, location);
				getActivity().startActivity(mapCall);
			}
		});
	}

	/**
	 * Handle any api error
	 */
	@Override public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
		runTaskCallback(new Runnable() {
			@Override public void run() {
				// Any failure, of either request, shows the same error dialog, and the call is
				// still released afterwards.
				showErrorDialog();

				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * Cancel potencial running API Requests
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		// Stops requests still running, so their responses do not reach this destroyed fragment.
		mRequestManager.cancelAllRequests();
	}

	/**
	 * Store controller fragment activity as local variable
	 */
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainActivity, otherwise attaching throws
		// ClassCastException; the map listeners use this reference to open fragments.
		mActivity = (MainActivity) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view each time the fragment becomes visible again, not only when it is
		// first created.
		AutoApplication.getInstance().sendView(R.string.analytics_contacts_view);
	}
}
