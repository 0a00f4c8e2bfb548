/*
 * Shows the large-screen walkthrough: a swipeable pager of pages with a dot indicator and a Skip
 * control, while a stocks request runs in the background and its result replaces the locally
 * stored Stock rows. onCreateView builds the pager, then wires Skip, then sends a StocksRequest
 * with this fragment as listener. The reply arrives in onApiCallRespond or onApiCallFail, and both
 * hand their work to runTaskCallback and then call finishRequest for that call. Requests still
 * pending are cancelled in onDestroy.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.content.res.Configuration;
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
import cz.galrania.aaa_auto.activity.StocksLargeActivity;
import cz.galrania.aaa_auto.adapter.WalkthroughFragmentLargeAdapter;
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

/**
 * Hlavni Fragment welcome screenu
 */

public class WalkthroughMainLargeFragment extends TaskFragment implements OnApiCallListener {

    public static boolean mIsStock = false;

    private View mRootView;
    private RequestManager mRequestManager = new RequestManager();
    /**
     * Key of the boolean intent extra that marks the walkthrough as opened from settings.
     */
    private final String SETTINGS = "settings";

    // UI reference
    private WalkthroughFragmentLargeAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, and so mRequestManager, survives configuration changes, and
        // onDestroy is then not called on rotation. onCreateView still runs for each new view, so
        // a new stocks request is sent each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView must be set first, because setPager and setView look up their views in it.
        mRootView = inflater.inflate(R.layout.fragment_walkthrough_main_large, container, false);

        setPager();
        setView();
        getStocks();
        return mRootView;
    }

    private void getStocks() {
        StocksRequest request = new StocksRequest();
        // Passing this as listener routes the result to onApiCallRespond or onApiCallFail.
        mRequestManager.executeRequest(request, this);
    }

    private void setView() {

        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            TextView tvSkip = (TextView) mRootView.findViewById(R.id.tvSkip);
            tvSkip.setText(lang.getWalkthrough_skip());
        }

        LinearLayout llSkip = (LinearLayout) mRootView.findViewById(R.id.llSkip);
        llSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSettings = getActivity().getIntent().getBooleanExtra(SETTINGS, false);
                // Opened from settings: closing the activity returns to the screen that opened it,
                // and no stocks screen is started.
                if (isSettings) {
                    getActivity().finish();
                } else {
                    // The screen size bits of screenLayout pick the target. Large or xlarge
                    // screens open StocksLargeActivity, and any other size, such as a normal
                    // phone, opens StocksActivity.
                    if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                            ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                        Intent intent = new Intent(getActivity(), StocksLargeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), StocksActivity.class);
                        startActivity(intent);
                    }
                    // Closed, so Back from the market choice does not return here.
                    getActivity().finish();
                }
            }
        });
    }

    private void setPager() {
        // Adapter
        // Instantiate a ViewPager and a PagerAdapter.
        mAdapter = new WalkthroughFragmentLargeAdapter(getChildFragmentManager());
        mPager = (ViewPager) mRootView.findViewById(R.id.vpWalkthrough);
        mPager.setAdapter(mAdapter);
        // The field is typed PageIndicator, but the view must be a CirclePageIndicator. Binding it
        // to the pager makes its dots follow the current page.
        mIndicator = (CirclePageIndicator) mRootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status,
                                 final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Only an error-free reply to a StocksRequest is stored. Any other reply only
                // releases the call below.
                if (call.getRequest().getClass().equals(StocksRequest.class) && !response.isError()) {
                    StocksResponse resp = (StocksResponse) response;
                    Stocks stocks = resp.getStocks();
                    // The delete and all saves run in one transaction. If a save throws,
                    // setTransactionSuccessful is skipped and endTransaction in finally rolls
                    // back, so the old rows stay.
                    ActiveAndroid.beginTransaction();
                    try {
                        if (stocks != null && stocks.getStocks() != null) {
                            // Old rows are removed only when the new list has entries. A null or
                            // empty list keeps the stored stocks; for example, a reply with 0
                            // stocks leaves the table as it was.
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
                // Reached for every reply, stored or not, so the call is always handed back to the
                // manager.
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
               // A failed call shows the error dialog and is then released the same way as a
               // reply.
               showErrorDialog();
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the retained instance this runs when the host really goes away, not on rotation.
        mRequestManager.cancelAllRequests();
    }
}
