/*
 * Shows the large-layout settings screen, where the user picks a preferred market from the Stock
 * rows in the database, toggles push notifications and opens the walkthrough. onCreateView loads
 * the stocks and setView fills labels and wires the click handlers. Choosing a market in
 * ItemsDialogFragment arrives at onDialogItemClick, which stores the market, sets the request
 * country, sends a LangRequest through mRequestManager and wipes cached shop, car and action rows.
 * The reply comes back through onApiCallRespond inside runTaskCallback, which stores the new Lang
 * in LangSingleton and writes it as JSON to lang.json. Pending requests are cancelled in
 * onDestroy.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.urbanairship.UAirship;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.WalkthroughLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.LangRequest;
import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.client.response.LangResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingsLargeFragment extends TaskFragment implements ItemsDialogFragment.ItemsDialogListener, OnApiCallListener {

	/**
	 * Inflated layout; setView and onDialogItemClick look up their views here, so it must be set
	 * in onCreateView before either runs.
	 */
	private View mRootView;
	
	//request
	private RequestManager mRequestManager;
	
	//country
	private List<Stock> mStocks;
	
	/**
	 * Tag of the market dialog; showMarketsDialog uses it to find and remove an earlier instance
	 * before showing a new one.
	 */
	private final String DIALOG_ITEMS = "items";
	/**
	 * Extra key, sent as true to WalkthroughLargeActivity.
	 */
	private final String SETTINGS = "settings";

	public SettingsLargeFragment() {
		// Created once per fragment instance so the same manager tracks running requests until
		// onDestroy cancels them.
		mRequestManager = new RequestManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_settings_large, container, false);
		
		setHasOptionsMenu(true);

		// The order of this list fixes the dialog indices: getMarketsNames lists names in this
		// order and onDialogItemClick indexes by the clicked position.
		mStocks = new Select().from(Stock.class).execute();
		
		setView();

		return mRootView;
	}
	
	private void setView() {

		Lang lang = LangSingleton.getInstance().getLang();
		// Labels are replaced only when a downloaded Lang exists; otherwise the layout's own text
		// stays.
		if (lang != null) {
			RobotoTextView tvMarketTitle = (RobotoTextView) mRootView.findViewById(R.id.tvMarketTitle);
			RobotoTextView tvNotification = (RobotoTextView) mRootView.findViewById(R.id.tvNotification);
			RobotoTextView tvAbout = (RobotoTextView) mRootView.findViewById(R.id.tvAbout);

			tvMarketTitle.setText(lang.getPreferMarketTitle());
			tvNotification.setText(lang.getNotificattionsSendingTitle());
			tvAbout.setText(lang.getSettingsAboutTitle());
		}
		
		RelativeLayout rlMarket = (RelativeLayout) mRootView.findViewById(R.id.rlMarket);
		TextView tvMarket = (TextView) mRootView.findViewById(R.id.tvMarket);
		
		RelativeLayout rlNotifications = (RelativeLayout) mRootView.findViewById(R.id.rlNotification);
		final CheckBox chbNotifications = (CheckBox) mRootView.findViewById(R.id.chNotification);
		final TextView tvNotifications = (TextView) mRootView.findViewById(R.id.tvNotification);

		RelativeLayout rlWalkthrough = (RelativeLayout) mRootView.findViewById(R.id.rlWalkthrough);

		Preferences settings = new Preferences(getActivity());

		String market = getCountryName();
		tvMarket.setText(market);

		rlMarket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category, R.string.analytics_picker_click_action, R.string.analytics_settings_view_label_prefer_market_click);
				showMarketsDialog();
			}
		});
		
		rlNotifications.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the row toggles the checkbox, which fires the change listener below, so
				// preference, push state and colour are all updated through that one path.
				chbNotifications.setChecked(!chbNotifications.isChecked());
			}
		});

		chbNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_settings_view_label_notification_click);
				Preferences settings = new Preferences(getActivity());
				
				if (isChecked) {
					settings.setNotifications(true);
					UAirship.shared().getPushManager().setPushEnabled(true);
					tvNotifications.setTextColor(getResources().getColor(R.color.new_repurchase_text_blue));
				} else {
					settings.setNotifications(false);
					UAirship.shared().getPushManager().setPushEnabled(false);
					tvNotifications.setTextColor(getResources().getColor(R.color.new_repurchase_text_gray));
				}
			}
		});

		// The listener is already attached, so this call runs it whenever the stored value differs
		// from the checkbox's current state, sending the analytics event and setting push again.
		chbNotifications.setChecked(settings.getNotifications());

		// Colours are set here too for the case where setChecked leaves the state unchanged and
		// the listener does not run; writing the stored value back leaves it the same.
		if (settings.getNotifications()) {
			settings.setNotifications(true);
			tvNotifications.setTextColor(getResources().getColor(R.color.new_repurchase_text_blue));
		} else {
			settings.setNotifications(false);
			tvNotifications.setTextColor(getResources().getColor(R.color.new_repurchase_text_gray));
		}

		rlWalkthrough.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_settings_view_category, R.string.analytics_button_click_action, R.string.analytics_settings_view_label_helper_click);
				showAboutDialog();
			}
		});
	}

	/**
	 * Returns the name of the first stock whose country id matches the stored market, ignoring
	 * case, or an empty string when none match, as with an empty mStocks.
	 */
	private String getCountryName() {
		Preferences pref = new Preferences(getActivity());
		String countryName = "";
		for (Stock stock : mStocks) {
			if (stock.getCountryId().equalsIgnoreCase(pref.getMarket())) {
				return stock.getCountryName();
			}
		}
		return countryName;
	}

	private void showMarketsDialog() {

		// Any earlier dialog is removed in the same transaction so only one tagged dialog exists;
		// the back-stack entry lets Back dismiss it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		CharSequence[] items = getMarketsNames();

		Lang lang = LangSingleton.getInstance().getLang();
		String title;
		if (lang != null) {
			title = lang.getPreferMarketTitle();
		} else {
			title = getString(R.string.settings_market_title);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		// The target fragment lets the dialog reach this fragment as its ItemsDialogListener.
		newFragment.setTargetFragment(this, 0);
		newFragment.show(ft, DIALOG_ITEMS);
	}

	private void showAboutDialog() {
		Intent intent = new Intent(getActivity(), WalkthroughLargeActivity.class);
		intent.putExtra(SETTINGS, true);
		startActivity(intent);
	}

	private CharSequence[] getMarketsNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (Stock stock : mStocks) {
			names.add(stock.getCountryName());
		}
		// Names stay in mStocks order, so item i in the dialog is mStocks.get(i).
		return (CharSequence[]) names.toArray(new CharSequence[names.size()]);
	}

	@Override
	public void onDialogItemClick(DialogFragment dialog, final int which) {

		String countryName = mStocks.get(which).getCountryName();

		TextView tvMarket = (TextView) mRootView.findViewById(R.id.tvMarket);
		Preferences settings = new Preferences(getActivity());

		// Acts only when the chosen country id differs from the stored market, ignoring case; with
		// "cz" stored, picking "CZ" does nothing.
		if (!settings.getMarket().equalsIgnoreCase(mStocks.get(which).getCountryId())) {
			tvMarket.setText(mStocks.get(which).getCountryName());
			settings.setMarket(mStocks.get(which).getCountryId());
			Request.setCountry(mStocks.get(which).getCountryId());

			// Sent after setCountry, so the language comes for the new market. Only one
			// LangRequest runs at a time; changing the market again while one is pending does not
			// start another.
			if (!mRequestManager.hasRunningRequest(LangRequest.class)) {

				LangRequest request = new LangRequest();
				mRequestManager.executeRequest(request, this);
			}
			// Marks the market as changed, then drops data cached for the old market; the activity
			// then refreshes its phone number and the push tag for the new one.
			settings.setChangeMarket(true);
			clearDB();
			
			// The cast requires the host activity to be MainLargeActivity.
			MainLargeActivity activity = (MainLargeActivity) getActivity();
			activity.setPhoneNumber();
			Util.setUrbanAirshipTag(settings.getMarket());
		}
	}

	/**
	 * Shows a toast, then after 2000 ms relaunches the app's launch intent with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void restartApp() {

		Lang lang = LangSingleton.getInstance().getLang();
		String text;
		if (lang != null) {
			text = getString(R.string.settings_restart);
		} else {
			text = getString(R.string.settings_restart);
		}

		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mStartActivity);
			}
		}, 2000);
	}

	private void clearDB() {

		// All three deletes and the carpark count update share one transaction;
		// setTransactionSuccessful is reached only if all succeed, otherwise endTransaction rolls
		// the deletes back.
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(ShopDb.class).execute();
			new Delete().from(Car.class).execute();
			new Delete().from(ActionDb.class).execute();
			((MainLargeActivity) getActivity()).setCarparkCount();

			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already in the menu, so no action items show while this screen is
		// displayed.
		if (menu != null) {
			menu.clear();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// No item is handled here; every id goes to the superclass.
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Sends the screen-view event on every start, including returns from other screens.
		AutoApplication.getInstance().sendView(R.string.analytics_settings_view);
	}
	
	
	@Override
	public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
		// Only a LangRequest reply without error changes the language; finishRequest runs for
		// every reply, so hasRunningRequest stops blocking a later LangRequest.
		runTaskCallback(new Runnable() {
			
			@Override
			public void run() {
				if (call.getRequest().getClass().equals(LangRequest.class) && !response.isError()) {
					
					final LangResponse resp = (LangResponse)response;
					Lang lang = resp.getLang();
					LangSingleton langSingleton = LangSingleton.getInstance();
					langSingleton.setLang(lang);
					
					// The same Lang is serialized to JSON and written to disk; an IOException is
					// only logged, and the in-memory Lang stays set.
					Gson gson = new GsonBuilder().create();
					String content = gson.toJson(lang);
					
					try {
						saveLang(new ByteArrayInputStream(content.getBytes()));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				mRequestManager.finishRequest(call);
			}
		});
	}

	@Override
	public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
		runTaskCallback(new Runnable() {
			
			@Override
			public void run() {
				showErrorDialog();
				// On failure the error dialog is shown and the request is finished, so a new
				// market change can send another LangRequest.
				mRequestManager.finishRequest(call);
			}
		});
	}
	
	/**
	 * Copies the stream into lang.json in the app's files directory, replacing it. Returns true
	 * only after the copy and flush finish. The input is closed in the outer finally; close errors
	 * on the output are only logged.
	 */
	private boolean saveLang(InputStream is) throws IOException {
		boolean downloadComplete = false;
		try {

			File dir = AutoApplication.getContext().getFilesDir();
			File file = new File(dir, "lang.json");

			OutputStream output = new FileOutputStream(file);

			try {
				byte[] buffer = new byte[1024]; // or other buffer size
				int read;

				// Reads until -1 and writes only the bytes read each pass, so 2500 bytes are
				// written as 1024, 1024 and 452.
				while ((read = is.read(buffer)) != -1) {
					output.write(buffer, 0, read);
				}

				output.flush();
				downloadComplete = true;
			} finally {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			is.close();
		}

		return downloadComplete;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancels any request still pending when the fragment is destroyed.
		mRequestManager.cancelAllRequests();
	}
}
