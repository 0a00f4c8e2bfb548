/*
 * Runs the settings screen: the preferred market, a push notification toggle and a link to the
 * walkthrough. Markets come from Stock rows loaded once in onCreateView, and the picker dialog
 * lists their names in the same order, so a picked position indexes mStocks directly. Choosing a
 * different market stores it, points requests at that country and requests its language. It also
 * wipes cached shops, cars and actions, and updates the phone number and push tag. The language
 * reply is put into LangSingleton and written as JSON to lang.json in the app's files directory.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.os.Bundle;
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

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.urbanairship.UAirship;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.WalkthroughActivity;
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

public class SettingsFragment extends TaskFragment implements
		ItemsDialogFragment.ItemsDialogListener, OnApiCallListener {

	private View mRootView;
	/**
	 * Stock rows loaded in onCreateView; both the dialog item list and onDialogItemClick rely on
	 * their order staying the same.
	 */
	private List<Stock> mStocks;

	private final String DIALOG_ITEMS = "items";
	private final String SETTINGS = "settings";
	/**
	 * Tracks the language request so a second one is not started while one runs; it is cancelled
	 * in onDestroy.
	 */
	private RequestManager mRequestManager = new RequestManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_settings, container,
				false);
		setHasOptionsMenu(true);
		// Loaded before setView, which reads mStocks to find the current market's name.
		mStocks = new Select().from(Stock.class).execute();
		setView();
		return mRootView;
	}

	private void setView() {

		Lang lang = LangSingleton.getInstance().getLang();

		// Without a downloaded language, the titles keep the text from the layout.
		if (lang != null) {
			RobotoTextView tvMarketTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvMarketTitle);
			RobotoTextView tvNotification = (RobotoTextView) mRootView
					.findViewById(R.id.tvNotification);
			RobotoTextView tvAbout = (RobotoTextView) mRootView
					.findViewById(R.id.tvAbout);
			tvMarketTitle.setText(lang.getPreferMarketTitle());
			tvNotification.setText(lang.getNotificattionsSendingTitle());
			tvAbout.setText(lang.getSettingsAboutTitle());
		}

		RelativeLayout rlMarket = (RelativeLayout) mRootView
				.findViewById(R.id.rlMarket);
		TextView tvMarket = (TextView) mRootView.findViewById(R.id.tvMarket);
		RelativeLayout rlNotifications = (RelativeLayout) mRootView
				.findViewById(R.id.rlNotification);
		final CheckBox chbNotifications = (CheckBox) mRootView
				.findViewById(R.id.chNotification);
		// Same view id as tvNotification above; that title is colored blue or gray to reflect the
		// toggle state.
		final TextView tvNotifications = (TextView) mRootView
				.findViewById(R.id.tvNotification);
		RelativeLayout rlWalkthrough = (RelativeLayout) mRootView
				.findViewById(R.id.rlWalkthrough);

		Preferences settings = new Preferences(getActivity());

		// get name of the preferred market, empty if not found
		String market = getCountryName();

		tvMarket.setText(market);

		rlMarket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// analytics
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_settings_view_category,
								R.string.analytics_picker_click_action,
								R.string.analytics_settings_view_label_prefer_market_click);
				showMarketsDialog();

			}
		});

		rlNotifications.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row flips the checkbox, which runs the change listener below.
				chbNotifications.setChecked(!chbNotifications.isChecked());
			}
		});

		chbNotifications
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// analytics
						AutoApplication
								.getInstance()
								.sendEvent(
										R.string.analytics_settings_view_category,
										R.string.analytics_checkbox_click_action,
										R.string.analytics_settings_view_label_notification_click);

						Preferences settings = new Preferences(getActivity());
						// Each change saves the preference, turns Urban Airship push on or off to
						// match, and recolors the label.
						if (isChecked) {
							settings.setNotifications(true);
							UAirship.shared().getPushManager()
									.setPushEnabled(true);
							tvNotifications
									.setTextColor(getResources()
											.getColor(
													R.color.new_repurchase_text_blue));

						} else {
							settings.setNotifications(false);
							UAirship.shared().getPushManager()
									.setPushEnabled(false);
							tvNotifications
									.setTextColor(getResources()
											.getColor(
													R.color.new_repurchase_text_gray));

						}
					}
				});

		// The listener is already attached, so if the stored value differs from the checkbox's
		// current state it runs now, which also sends the analytics event and sets push to match.
		chbNotifications.setChecked(settings.getNotifications());

		// Re-stores the value just read and colors the label, covering the case where setChecked
		// did not change state and the listener did not run.
		if (settings.getNotifications()) {
			settings.setNotifications(true);
			tvNotifications.setTextColor(getResources().getColor(
					R.color.new_repurchase_text_blue));
		} else {
			settings.setNotifications(false);
			tvNotifications.setTextColor(getResources().getColor(
					R.color.new_repurchase_text_gray));
		}

		rlWalkthrough.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// analytics
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_settings_view_category,
								R.string.analytics_button_click_action,
								R.string.analytics_settings_view_label_helper_click);

				showAboutDialog();
			}
		});

	}

	private String getCountryName() {
		Preferences pref = new Preferences(getActivity());
		String countryName = "";
		// Compares country ids case-insensitively with the stored market and takes the first
		// match; returns the empty string when none matches.
		for (Stock stock : mStocks) {
			if (stock.getCountryId().equalsIgnoreCase(pref.getMarket())) {
				countryName = stock.getCountryName();
				break;
			}
		}

		return countryName;

	}

	private void showMarketsDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);

		// Removes any earlier copy of the dialog so only one is shown; the transaction goes on the
		// back stack and show commits it.
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		final CharSequence[] items = getMarketsNames();

		String title;

		Lang lang = LangSingleton.getInstance().getLang();

		if (lang != null) {
			title = lang.getPreferMarketTitle();
		} else {
			title = getString(R.string.settings_market_title);
		}

		DialogFragment newFragment = ItemsDialogFragment.newInstance(title,
				items);
		// This fragment implements ItemsDialogListener; making it the target lets the picked
		// position arrive in onDialogItemClick.
		newFragment.setTargetFragment(this, 0);
		newFragment.show(ft, DIALOG_ITEMS);
	}

	private void showAboutDialog() {
		// Opens the walkthrough activity with the settings flag set to true.
		Intent intent = new Intent(getActivity(), WalkthroughActivity.class);
		intent.putExtra(SETTINGS, true);
		startActivity(intent);
	}

	private CharSequence[] getMarketsNames() {

		ArrayList<String> list = new ArrayList<String>();

		for (Stock stock : mStocks) {
			list.add(stock.getCountryName());
		}

		// Names are added in mStocks order, so dialog position i is mStocks.get(i).
		return list.toArray(new CharSequence[list.size()]);
	}

	@Override
	public void onDialogItemClick(DialogFragment dialog, int position) {

		String countryName = mStocks.get(position).getCountryName();
		TextView tvMarket = (TextView) mRootView.findViewById(R.id.tvMarket);

		Preferences settings = new Preferences(getActivity());

		// Picking the market already stored, compared case-insensitively, changes nothing.
		if (!settings.getMarket().equalsIgnoreCase(
				mStocks.get(position).getCountryId())) {

			tvMarket.setText(mStocks.get(position).getCountryName());

			settings.setMarket(mStocks.get(position).getCountryId());

			Request.setCountry(mStocks.get(position).getCountryId());

			// Sent after setCountry, so the language comes for the new market. Only one language
			// download at a time; hasRunningRequest clears once finishRequest is called.
			if (!mRequestManager.hasRunningRequest(LangRequest.class)) {
				LangRequest request = new LangRequest();

				mRequestManager.executeRequest(request, this);
			}

			// Marks that the market changed, whether or not a language request was started.
			settings.setChangeMarket(true);

			// Cached shops, cars and actions belong to the old market, so they are deleted before
			// the activity refreshes its phone number.
			clearDB();

			((MainActivity) getActivity()).setPhoneNumber();

			// Updates the push tag to the new market id.
			Util.setUrbanAirshipTag(settings.getMarket());

		}

	}

	private void clearDB() {

		// The three deletes and the car park count update commit together; if any of them throws,
		// setTransactionSuccessful is skipped and endTransaction rolls them all back.
		ActiveAndroid.beginTransaction();
		try {

			new Delete().from(ShopDb.class).execute();
			new Delete().from(Car.class).execute();
			new Delete().from(ActionDb.class).execute();
			((MainActivity) getActivity()).setCarparkCount();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

	}

	/**
	 * Create actionbar options menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null)
			menu.clear();

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		// analytics
		AutoApplication.getInstance().sendView(
				R.string.analytics_settings_view);
	}

	@Override
	public void onApiCallRespond(final ApiCall call, ResponseStatus status,
			final Response response) {

		// The handling below is wrapped in runTaskCallback from TaskFragment.
		runTaskCallback(new Runnable() {

			@Override
			public void run() {

				if (call.getRequest().getClass().equals(LangRequest.class)) {
					// An error response leaves the current language in place; only a successful
					// reply replaces it in memory and on disk.
					if (!response.isError()) {
						LangResponse resp = (LangResponse) response;

						Lang lang = resp.getLang();

						LangSingleton langSingleton = LangSingleton
								.getInstance();
						langSingleton.setLang(lang);

						// parse lang back to json
						Gson gson = new GsonBuilder().create();
						// Serializes the Lang object with Gson so the saved file holds JSON.
						String content = gson.toJson(lang);

						// save data
						try {
							InputStream in = new ByteArrayInputStream(
									content.getBytes());
							saveLang(in);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}

				// Runs for every response, error or not, so the manager no longer counts this
				// request as running.
				mRequestManager.finishRequest(call);
			}
		});

	}

	@Override
	public void onApiCallFail(final ApiCall call, ResponseStatus status,
			boolean clientError) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				// A failed call shows the error dialog and is finished the same way as a response.
				showErrorDialog();
				mRequestManager.finishRequest(call);
			}
		});

	}

	/**
	 * Saves the language data to the lang file; copy errors are logged and
	 * reported by returning false.
	 */
	private boolean saveLang(InputStream in) throws IOException {
		boolean status = false;
		try {

			// Writes to lang.json in the app's private files directory; the stream is not opened
			// for append, so earlier content is replaced.
			File file = new File(AutoApplication.getContext().getFilesDir(),
					"lang.json");
			// If opening the file fails, the IOException is not caught here; it reaches the caller
			// after the input stream is closed.
			OutputStream out = new FileOutputStream(file);

			try {
				try {

					// Copies in 1 KB chunks until read returns -1; status becomes true only after
					// every chunk is written and flushed.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.flush();
					status = true;
				} finally {
					out.close();
				}
			} catch (Exception e) {
				// Errors while copying or closing the output are printed and leave status false.
				e.printStackTrace();
			}
		} finally {
			// The input stream is closed whether the copy succeeded, failed, or the file could not
			// be opened.
			in.close();
		}
		return status;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request the manager still tracks once the fragment is destroyed.
		mRequestManager.cancelAllRequests();
	}

}
