/*
 * Shows one shop passed in the arguments under "shop_detail": its contact labels, email, phone and
 * address, each opening mail, the dialer or a map app when tapped, plus a non-interactive Google
 * map with a single pin. Tapping the map or the pin asks MainActivity to show MapDetailFragment
 * with the shop under "shop_map". The fragment is retained and its root view is held in a static
 * field, so the layout holding the embedded MapFragment is reused across recreations.
 * setUpMapIfNeeded runs from both onCreateView and onResume and sets the map up only while mMap is
 * still null.
 */
package cz.galrania.aaa_auto.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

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
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Shop;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.HashMap;

public class ShopDetailFragment extends TaskFragment {

	// map
	private MapFragment mMapFragment;
	/**
	 * Null until the MapFragment returns a map; setUpMapIfNeeded uses null as its only sign that
	 * setup is still due.
	 */
	private GoogleMap mMap;

	// shop
	private Shop mShop;

	/**
	 * Static, so the inflated layout with the embedded map fragment outlives a single fragment
	 * instance and is reused in onCreateView.
	 */
	private static View mRootView;
	
	//bundle
	private final String SHOP_DETAIL = "shop_detail";
	private final String SHOP_MAP = "shop_map";

	public ShopDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A view can have only one parent, so the kept root view is detached from its old
		// container before it is returned again.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
				parent.removeView(mRootView);
		}
		// inflate layout
		try {
			// If inflation throws InflateException, the exception is ignored and the previous
			// mRootView is kept.
			mRootView = inflater.inflate(R.layout.fragment_shop_detail, container, false);
		} catch (InflateException e) {
		}

		setHasOptionsMenu(true);
		
		// The map lives in the activity's platform FragmentManager, not the support one, and is
		// found by its id in the layout.
		mMapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.frMapDetail);

		// On first creation the map fragment is retained. After recreation the map is taken
		// directly, so setUpMapIfNeeded finds mMap set and does no marker, listener or camera
		// setup.
		if (savedInstanceState == null) {
			mMapFragment.setRetainInstance(true);
		} else {
			mMap = mMapFragment.getMap();
		}

		setView();
		setUpMapIfNeeded();

		return mRootView;
	}

	private void setUpMapIfNeeded() {

		// getMap can still return null here; onResume calls again, so setup is retried until a map
		// is available.
		if (mMap == null) {
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				// Existing markers and overlays are cleared before the single shop pin is added.
				mMap.clear();
				setUpMap();
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setAllGesturesEnabled(false);
				zoomMarker();
			}
		}
	}

	private void zoomMarker() {

		// The camera move waits until the map view has been laid out; the listener removes itself,
		// so it runs once.
		final View mapView = mMapFragment.getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// We check which build version we are using.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// Centres on the shop at zoom level 13.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mShop.getLatitude(), mShop.getLongitude()), 13));
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	private void setUpMap() {
		addMarkersToMap();

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				MainActivity activity = (MainActivity) getActivity();
				
				HashMap<String, Serializable> args = new HashMap<>();
				args.put(SHOP_MAP, mShop);

				// The map click and the marker click open the same MapDetailFragment with the shop
				// passed as an argument.
				activity.showFragment(new MapDetailFragment(), true, args);
			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				MainActivity activity = (MainActivity) getActivity();
				
				HashMap<String, Serializable> args = new HashMap<>();
				args.put(SHOP_MAP, mShop);

				activity.showFragment(new MapDetailFragment(), true, args);
				// Returning true consumes the marker click, so the map's default marker behaviour
				// does not also run.
				return true;
			}
		});
	}

	private void addMarkersToMap() {
		// Adds one pin titled with the shop name, with the snippet "street, postal city" and the
		// app's pin icon.
		mMap.addMarker(new MarkerOptions().position(new LatLng(mShop.getLatitude(), mShop.getLongitude())).title(mShop.getName()).snippet(mShop.getStreet() + ", " + mShop.getPostal() + " " + mShop.getCity()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_aaa_mappin)));
	}

	private void setView() {

		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			RobotoTextView tvEmailTitle  = (RobotoTextView) mRootView.findViewById(R.id.tvEmailTitle);
			RobotoTextView tvPhoneTitle  = (RobotoTextView) mRootView.findViewById(R.id.tvPhoneTitle);
			RobotoTextView tvCentralTitle  = (RobotoTextView) mRootView.findViewById(R.id.tvAddressTitle);
			
			tvEmailTitle.setText(lang.getContactEmail());
			tvPhoneTitle.setText(lang.getContactTel());
			tvCentralTitle.setText(lang.getContactAddress());
		}
		
		// The shop must be in the arguments under "shop_detail"; setView runs before
		// setUpMapIfNeeded because the map code reads mShop.
		mShop = (Shop)getArguments().getSerializable(SHOP_DETAIL);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(mShop.getName());
		
		RelativeLayout rlEmail = (RelativeLayout) mRootView.findViewById(R.id.rlEmail);
		RobotoTextView tvEmail = (RobotoTextView) mRootView.findViewById(R.id.tvEmail);
		
		RelativeLayout rlPhone = (RelativeLayout) mRootView.findViewById(R.id.rlPhone);
		RobotoTextView tvPhone = (RobotoTextView) mRootView.findViewById(R.id.tvPhone);
		
		RobotoTextView tvStreet = (RobotoTextView) mRootView.findViewById(R.id.tvStreet);
		RobotoTextView tvCity = (RobotoTextView) mRootView.findViewById(R.id.tvCity);
		
		RelativeLayout rlAddress = (RelativeLayout) mRootView.findViewById(R.id.rlCentral);
		
		tvEmail.setText(mShop.getEmail());
		
		tvPhone.setText(mShop.getPhone());
		
		tvStreet.setText(mShop.getStreet());
		tvCity.setText(mShop.getPostal() + " " + mShop.getCity());
		
		rlEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category, R.string.analytics_label_click_action, R.string.analytics_branch_detail_view_label_email_click);
				// Uri.fromParts builds the mailto URI with the address encoded, and ACTION_SENDTO
				// limits the choice to email apps.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", mShop.getEmail(), null));
				startActivity(emailIntent);
			}
		});
		
		rlPhone.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category, R.string.analytics_label_click_action, R.string.analytics_branch_detail_view_label_phone_click);
				
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				callIntent.setData(Uri.parse("tel:" + mShop.getPhone()));
				startActivity(callIntent);
			}
		});
		
		rlAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AutoApplication.getInstance().sendEvent(R.string.analytics_branch_detail_view_category, R.string.analytics_label_click_action, R.string.analytics_branch_detail_view_label_address_click);
				
				// Builds a geo query from the coordinates: latitude 50.1 and longitude 14.4 give
				// "geo:0,0?q=50.1,14.4".
				String geoUriString = "geo:0,0?q="+String.valueOf(mShop.getLatitude()) + "," + String.valueOf(mShop.getLongitude());
				Uri geoUri = Uri.parse(geoUriString);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
				// The map activity starts only when an installed app can resolve the intent;
				// otherwise the tap does nothing.
				if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				    getActivity().startActivity(mapIntent);
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already in the menu, so no action items show on this screen.
		if (menu != null) {
			menu.clear();
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Sends the branch-detail screen-view event on every start.
		AutoApplication.getInstance().sendView(R.string.analytics_branch_detail_view);
	}
}
