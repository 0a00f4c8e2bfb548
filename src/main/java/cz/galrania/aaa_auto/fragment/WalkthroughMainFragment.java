/*
 * Hosts the walkthrough pager with its circle indicator and a skip button, and refreshes the
 * cached market list while the pages are shown. Each onCreateView sends a StocksRequest. A
 * successful response replaces the Stock rows in one transaction, the same table the stocks screen
 * reads, and changes nothing on screen. Skip either closes the activity, when launched from
 * settings, or replaces it with StocksActivity. The instance is retained across configuration
 * changes, and onDestroy cancels any pending requests.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.StocksActivity;
import cz.galrania.aaa_auto.adapter.WalkthroughFragmentAdapter;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.StocksRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.StocksResponse;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.entity.Stocks;
import cz.galrania.aaa_auto.task.TaskFragment;

public class WalkthroughMainFragment extends TaskFragment
		implements OnApiCallListener {
	private final String SETTINGS = "settings";
	private WalkthroughFragmentAdapter mAdapter;
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private View mRootView;
	public static boolean mIsStock = false;
	private RequestManager mRequestManager = new RequestManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object and its RequestManager outlive activity recreation, but onCreateView
		// still runs for each new view and sends another StocksRequest.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_walkthrough_main,
				container, false);
		setPager();
		setView();
		getStocks();

		return mRootView;
	}

	private void getStocks() {
		StocksRequest request = new StocksRequest();
		mRequestManager.executeRequest(request, this);
	}

	private void setView() {
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			TextView tvSkip = (TextView) mRootView.findViewById(R.id.tvSkip);
			tvSkip.setText(lang.getWalkthrough_skip());
		}
		LinearLayout llSkip = (LinearLayout) mRootView
				.findViewById(R.id.llSkip);
		llSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened from settings, skip just closes the activity. Otherwise the stocks screen
				// takes its place.
				boolean isSettings = getActivity().getIntent()
						.getBooleanExtra(SETTINGS, false);
				if (isSettings) {
					getActivity().finish();
				} else {
					Intent intent = new Intent(getActivity(),
							StocksActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}

		});

	}

	private void setPager() {
		// Pages are created through this fragment's child manager.
		mAdapter = new WalkthroughFragmentAdapter(getChildFragmentManager());

		mPager = (ViewPager) mRootView.findViewById(R.id.vpWalkthrough);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) mRootView
				.findViewById(R.id.indicator);
		// The indicator follows the pager's page changes; the view is a CirclePageIndicator but is
		// held through the PageIndicator interface.
		mIndicator.setViewPager(mPager);
	}

	@Override
	public void onApiCallRespond(final ApiCall call,
			final ResponseStatus status, final Response response) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				// Only stock responses are handled; an error response is dropped here without a
				// dialog, unlike onApiCallFail.
				if (call.getRequest().getClass().equals(StocksRequest.class)) {
					if (!response.isError()) {
						StocksResponse resp = (StocksResponse) response;
						Stocks stocks = resp.getStocks();
						// Delete and saves run in one transaction; without
						// setTransactionSuccessful the rows are rolled back, so the old list
						// stays.
						ActiveAndroid.beginTransaction();
						try {
							if (stocks != null && stocks.getStocks() != null) {
								// An empty list leaves the cached rows in place; only a non-empty
								// list replaces them.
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
					}
				}

				// Every response, handled or not, releases its call in the manager.
				mRequestManager.finishRequest(call);
			}

		});

	}

	@Override
	public void onApiCallFail(final ApiCall call, final ResponseStatus status,
			boolean parseFail) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				// Both network and parse failures show the same dialog; parseFail is not checked.
				showErrorDialog();
				mRequestManager.finishRequest(call);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels calls still pending in this fragment's manager.
		mRequestManager.cancelAllRequests();
	}
}
