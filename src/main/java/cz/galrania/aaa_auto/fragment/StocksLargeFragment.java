/*
 * Shows a market (country) chooser for large layouts, filled from Stock rows cached in the local
 * ActiveAndroid database. Confirming the choice downloads the language pack and opens the main
 * screen. onCreateView wires the listeners first. It then either renders the cached stocks or
 * sends a StocksRequest, whose response replaces the cached rows and renders them. Tapping a row
 * stores its country in Request and Preferences. The search button either closes the activity or
 * starts a LangRequest, whose result goes into LangSingleton and lang.json before langLoaded opens
 * the phone or tablet main activity.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.LangRequest;
import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.client.request.StocksRequest;
import cz.galrania.aaa_auto.client.response.LangResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.StocksResponse;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.entity.Stocks;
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
import java.util.List;

public class StocksLargeFragment extends TaskFragment
		implements OnApiCallListener {

	/**
	 * Intent extra key read by the search button; a true value means the screen was opened from
	 * settings.
	 */
	private final String SETTINGS = "settings";

	private View mRootView;
	/**
	 * Tracks this fragment's calls, so the search button can check for a running LangRequest and
	 * onDestroy can cancel everything still pending.
	 */
	private RequestManager mRequestManager = new RequestManager();
	private Preferences mPreferences;
	/**
	 * Only the first four entries are shown; the handler of row N reads index N-1, so row 1 uses
	 * index 0.
	 */
	private List<Stock> mStocks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_stocks_large, container,
				false);

		mPreferences = new Preferences(getActivity());

		// setView only sets labels and listeners; the country listeners read mStocks at tap time,
		// so they see the list loaded just below or later by the stocks response.
		setView();
		mStocks = new Select().from(Stock.class).execute();
		// An empty table means no markets are cached yet, so they are fetched; otherwise the
		// cached rows are shown with no network call.
		if (mStocks == null || mStocks.isEmpty()) {
			getStocks();
		} else {
			setStocks();
		}


		return mRootView;
	}

	private void getStocks() {
		StocksRequest request = new StocksRequest();
		mRequestManager.executeRequest(request, this);
	}

	private void setView() {
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			TextView tvSearchButton = (TextView) mRootView
					.findViewById(R.id.tvSearchButton);
			tvSearchButton.setText(lang.getWalkthrough_search());
			TextView tvStockTitle = (TextView) mRootView
					.findViewById(R.id.stockTitle);
			// Entry 4 of the walkthrough texts serves as this screen's title.
			tvStockTitle.setText(lang.getWalkthroughs()[4]);
		}
		
		LinearLayout llSearchButton = (LinearLayout) mRootView
				.findViewById(R.id.llSearchButton);
		llSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSettings = getActivity().getIntent()
						.getBooleanExtra(SETTINGS, false);
				// Set before branching, so the walkthrough counts as seen in both the settings and
				// the normal path.
				mPreferences.setWalkthrough(true);

				// Uses whichever market was stored last, by a row tap or by the default in
				// setStocks.
				Util.setUrbanAirshipTag(mPreferences.getMarket());

				// From settings the activity just closes; otherwise a LangRequest is sent only if
				// none is already running, so repeated taps do not queue duplicates.
				if (isSettings) {
					getActivity().finish();
				} else if (!mRequestManager
						.hasRunningRequest(LangRequest.class)) {
					LangRequest request = new LangRequest();
					mRequestManager.executeRequest(request,
							StocksLargeFragment.this);
				}
			}

		});

		final RelativeLayout rlCountry1 = (RelativeLayout) mRootView
				.findViewById(R.id.rlCountry1);
		final RelativeLayout rlCountry2 = (RelativeLayout) mRootView
				.findViewById(R.id.rlCountry2);
		final RelativeLayout rlCountry3 = (RelativeLayout) mRootView
				.findViewById(R.id.rlCountry3);
		final RelativeLayout rlCountry4 = (RelativeLayout) mRootView
				.findViewById(R.id.rlCountry4);
		final ImageView ivCountry1 = (ImageView) mRootView
				.findViewById(R.id.ivCountry1);
		final ImageView ivCountry2 = (ImageView) mRootView
				.findViewById(R.id.ivCountry2);
		final ImageView ivCountry3 = (ImageView) mRootView
				.findViewById(R.id.ivCountry3);
		final ImageView ivCountry4 = (ImageView) mRootView
				.findViewById(R.id.ivCountry4);
		// Each row handler writes the same country id to Request and Preferences and shows only
		// its own check image; rows 2 to 4 repeat this with indexes 1 to 3.
		rlCountry1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Request.setCountry(mStocks.get(0).getCountryId());
				mPreferences.setMarket(mStocks.get(0).getCountryId());

				ivCountry1.setVisibility(View.VISIBLE);
				ivCountry2.setVisibility(View.GONE);
				ivCountry3.setVisibility(View.GONE);
				ivCountry4.setVisibility(View.GONE);
			}
		});

		rlCountry2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Request.setCountry(mStocks.get(1).getCountryId());
				mPreferences.setMarket(mStocks.get(1).getCountryId());

				ivCountry1.setVisibility(View.GONE);
				ivCountry2.setVisibility(View.VISIBLE);
				ivCountry3.setVisibility(View.GONE);
				ivCountry4.setVisibility(View.GONE);
			}
		});

		rlCountry3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Request.setCountry(mStocks.get(2).getCountryId());
				mPreferences.setMarket(mStocks.get(2).getCountryId());

				ivCountry1.setVisibility(View.GONE);
				ivCountry2.setVisibility(View.GONE);
				ivCountry3.setVisibility(View.VISIBLE);
				ivCountry4.setVisibility(View.GONE);
			}
		});

		rlCountry4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Request.setCountry(mStocks.get(3).getCountryId());
				mPreferences.setMarket(mStocks.get(3).getCountryId());

				ivCountry1.setVisibility(View.GONE);
				ivCountry2.setVisibility(View.GONE);
				ivCountry3.setVisibility(View.GONE);
				ivCountry4.setVisibility(View.VISIBLE);
			}
		});
	}

	public static StocksLargeFragment newInstance() {
		StocksLargeFragment fragment = new StocksLargeFragment();
		return fragment;
	}

	private void setStocks() {
		LinearLayout llContent = (LinearLayout) mRootView
				.findViewById(R.id.llContent);
		LinearLayout llSearchButtonLayout = (LinearLayout) mRootView
				.findViewById(R.id.llSearchButtonLayout);
		ProgressBar pbProgress = (ProgressBar) mRootView
				.findViewById(R.id.pbLoading);
		// Shows the content and search button and hides the loading indicator, whether the data
		// came from cache or from the response.
		llContent.setVisibility(View.VISIBLE);
		llSearchButtonLayout.setVisibility(View.VISIBLE);
		pbProgress.setVisibility(View.GONE);


		RelativeLayout rlCountry1 = (RelativeLayout) mRootView
				.findViewById(R.id.rlCountry1);
		RelativeLayout rlCountry2 = (RelativeLayout) mRootView
				.findViewById(R.id.rlCountry2);
		RelativeLayout rlCountry3 = (RelativeLayout) mRootView
				.findViewById(R.id.rlCountry3);
		RelativeLayout rlCountry4 = (RelativeLayout) mRootView
				.findViewById(R.id.rlCountry4);

		RobotoTextView tvCountry1 = (RobotoTextView) mRootView
				.findViewById(R.id.tvCountry1);
		RobotoTextView tvCountry2 = (RobotoTextView) mRootView
				.findViewById(R.id.tvCountry2);
		RobotoTextView tvCountry3 = (RobotoTextView) mRootView
				.findViewById(R.id.tvCountry3);
		RobotoTextView tvCountry4 = (RobotoTextView) mRootView
				.findViewById(R.id.tvCountry4);

		// Re-queried here so the rows match the database, including right after the response
		// handler has saved new stocks.
		mStocks = new Select().from(Stock.class).execute();
		
		// A row becomes visible only when a stock exists for it; with 3 stocks, rows 1 to 3 are
		// shown and row 4 keeps its layout visibility.
		if (mStocks.size() > 0) {
			tvCountry1.setText(mStocks.get(0).getCountryName());
			rlCountry1.setVisibility(View.VISIBLE);
		}

		if (mStocks.size() > 1) {
			tvCountry2.setText(mStocks.get(1).getCountryName());
			rlCountry2.setVisibility(View.VISIBLE);
		}

		if (mStocks.size() > 2) {
			tvCountry3.setText(mStocks.get(2).getCountryName());
			rlCountry3.setVisibility(View.VISIBLE);
		}

		if (mStocks.size() > 3) {
			tvCountry4.setText(mStocks.get(3).getCountryName());
			rlCountry4.setVisibility(View.VISIBLE);
		}

		// The first stock becomes the default market, so pressing search without tapping a row
		// still has a country set.
		if (mStocks.size() > 0) {
			Request.setCountry(mStocks.get(0).getCountryId());
			mPreferences.setMarket(mStocks.get(0).getCountryId());
		}
	}

	@Override
	public void onApiCallRespond(final ApiCall call,
			final ResponseStatus status, final Response response) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				// The request class picks the branch; responses to any other request class only
				// reach finishRequest.
				if (call.getRequest().getClass().equals(StocksRequest.class)) {
					if (!response.isError()) {
						StocksResponse resp = (StocksResponse) response;
						Stocks stocks = resp.getStocks();
						// The delete and the saves share one transaction; endTransaction without
						// setTransactionSuccessful rolls back, so an exception leaves the old rows
						// intact.
						ActiveAndroid.beginTransaction();
						try {
							if (stocks != null && stocks.getStocks() != null) {
								// An empty list keeps the cached rows; only a non-empty list
								// replaces them, e.g. 4 cached and 0 received leaves the 4.
								if (stocks.getStocks().size() > 0) {
									new Delete().from(Stock.class).execute();
								}
								for (Stock stock : stocks.getStocks()) {
									stock.save();
								}
							}
							ActiveAndroid.setTransactionSuccessful();
						} finally {
							ActiveAndroid.endTransaction();
						}

						mStocks = new Select().from(Stock.class).execute();
						setStocks();
					} else {
						showErrorDialog();
					}
				} else if (call.getRequest().getClass()
						.equals(LangRequest.class)) {
					// A failed language response still moves on to the main screen, keeping
					// whatever Lang was already loaded.
					if (response.isError()) {
						langLoaded();
					} else {
						LangResponse resp = (LangResponse) response;
						Lang lang = resp.getLang();

						LangSingleton langSingleton = LangSingleton
								.getInstance();
						langSingleton.setLang(lang);
						Gson gson = new GsonBuilder()
								.create();

						// The Lang is serialized back to JSON and written to lang.json in the app
						// files directory; getBytes uses the platform default charset.
						String content = gson.toJson(lang);
						try {
							saveLang(new ByteArrayInputStream(content.getBytes()));
						} catch (IOException e) {
							// A write error is only logged; navigation continues below.
							e.printStackTrace();
						}

						langLoaded();
					}
				}

				// Runs after either branch, so every response releases its call in the manager.
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * SCREENLAYOUT_SIZE_MASK isolates the size bits from the other screenLayout flags; large or
	 * xlarge opens MainLargeActivity, any other size opens MainActivity.
	 */
	private void langLoaded() {
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			Intent intent = new Intent(getActivity(), MainLargeActivity.class);
			startActivity(intent);
		}
		
		else {
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
		}
		// Closed, so Back from the main screen does not return to the market choice.
		getActivity().finish();
	}

	@Override
	public void onApiCallFail(final ApiCall call, final ResponseStatus status,
			boolean parseFail) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				// Failures of both stock and language requests end here with the dialog, and
				// nothing is retried.
				showErrorDialog();
				mRequestManager.finishRequest(call);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any calls still pending in this fragment's manager.
		mRequestManager.cancelAllRequests();
	}

	/**
	 * Copies the stream into lang.json in 1024-byte chunks, overwriting the file, and returns true
	 * only after the copy and flush finish. Write errors are caught and logged, leaving false. An
	 * IOException from opening the file or closing the input is thrown to the caller. The input
	 * stream is closed in every case.
	 */
	private boolean saveLang(InputStream inputStream) throws IOException {
		boolean result = false;
		try {
			File file = new File(
					AutoApplication.getContext().getFilesDir(),
					"lang.json");
			OutputStream outputStream = new FileOutputStream(file);
			try {
				try {
					byte[] buffer = new byte[1024];
					int bytesRead = 0;
					// read returns -1 at end of stream; the last chunk may be shorter than 1024,
					// so only bytesRead bytes are written.
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
					outputStream.flush();
					result = true;
				} finally {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			inputStream.close();
		}
		return result;
	}
}
