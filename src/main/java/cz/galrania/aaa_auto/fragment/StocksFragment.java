/*
 * Lets the user pick a market from up to four countries stored locally as Stock rows, then loads
 * language strings and opens MainActivity. onCreateView attaches the click handlers in setView,
 * then either shows cached stocks through setStocks or requests them through RequestManager.
 * onApiCallRespond receives the response, replaces the stored Stock table and redraws the rows.
 * Choosing a country writes its id to both Request's static country and Preferences. The search
 * button either closes the activity or sends a LangRequest, whose result is saved as lang.json
 * before langLoaded switches screens. Each country row's handler reads mStocks at its own index,
 * so it relies on setStocks having loaded that many entries.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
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

public class StocksFragment extends TaskFragment implements OnApiCallListener {

    /**
     * Key of a boolean extra on the hosting activity's intent; true means the screen was opened
     * from settings, and false is used when the extra is absent.
     */
    private final String SETTINGS = "settings";

    private View mRootView;
    private List<Stock> mStocks;
    private Preferences mPreferences;

    /**
     * One manager per fragment; it tracks running calls so a second LangRequest can be skipped,
     * and onDestroy cancels whatever it still holds.
     */
    private RequestManager mRequestManager = new RequestManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_stocks, container, false);

        mPreferences = new Preferences(getActivity());

        // The listeners are attached before mStocks is loaded, but they read mStocks only when
        // clicked, so the order is safe for the first draw.
        setView();

        mStocks = new Select().from(Stock.class).execute();

        // Only an empty or missing local table triggers the network call; otherwise the cached
        // rows are shown at once and no request is made.
        if (mStocks == null || mStocks.isEmpty()) {
            getStocks();
        } else {
            setStocks();
        }

        return mRootView;
    }

    /**
     * The reply arrives in onApiCallRespond, which saves the stocks and calls setStocks, or in
     * onApiCallFail, which shows the error dialog.
     */
    private void getStocks() {
        StocksRequest request = new StocksRequest();
        mRequestManager.executeRequest(request, this);
    }

    private void setView() {

        Lang lang = LangSingleton.getInstance().getLang();

        // Without a loaded Lang both titles keep the text from the layout.
        if (lang != null) {
            TextView tvSearchButton = (TextView) mRootView.findViewById(R.id.tvSearchButton);
            tvSearchButton.setText(lang.getWalkthrough_search());

            TextView tvStockTitle = (TextView) mRootView.findViewById(R.id.stockTitle);
            // Index 4 of the walkthrough strings is used as the title, so that array needs at
            // least five entries or this throws ArrayIndexOutOfBoundsException.
            tvStockTitle.setText(lang.getWalkthroughs()[4]);
        }

        LinearLayout llSearchButton = (LinearLayout) mRootView.findViewById(R.id.llSearchButton);
        llSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extra is read at click time from the activity's current intent.
                boolean isSettings = getActivity().getIntent().getBooleanExtra(SETTINGS, false);

                // Marks the walkthrough as done and tags push notifications with the stored market
                // before either branch leaves the screen.
                mPreferences.setWalkthrough(true);

                Util.setUrbanAirshipTag(mPreferences.getMarket());

                // From settings the activity is only closed; otherwise a LangRequest is sent, and
                // taps while one is still running are ignored.
                if (isSettings) {
                    getActivity().finish();
                } else if (!mRequestManager.hasRunningRequest(LangRequest.class)) {
                    LangRequest request = new LangRequest();
                    mRequestManager.executeRequest(request, StocksFragment.this);
                }
            }
        });

        // Rows 1 to 4 map to mStocks indexes 0 to 3; each handler stores that entry's country id
        // and shows only its own check image, hiding the other three.
        final RelativeLayout rlCountry1 = (RelativeLayout) mRootView.findViewById(R.id.rlCountry1);
        final RelativeLayout rlCountry2 = (RelativeLayout) mRootView.findViewById(R.id.rlCountry2);
        final RelativeLayout rlCountry3 = (RelativeLayout) mRootView.findViewById(R.id.rlCountry3);
        final RelativeLayout rlCountry4 = (RelativeLayout) mRootView.findViewById(R.id.rlCountry4);

        final ImageView ivCountry1 = (ImageView) mRootView.findViewById(R.id.ivCountry1);
        final ImageView ivCountry2 = (ImageView) mRootView.findViewById(R.id.ivCountry2);
        final ImageView ivCountry3 = (ImageView) mRootView.findViewById(R.id.ivCountry3);
        final ImageView ivCountry4 = (ImageView) mRootView.findViewById(R.id.ivCountry4);

        rlCountry1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with two stocks loaded, tapping row 2 stores mStocks.get(1)'s id,
                // and row 1's image becomes GONE.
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
                Request.setCountry(mStocks.get(3).getCountryId());
                mPreferences.setMarket(mStocks.get(3).getCountryId());
                ivCountry1.setVisibility(View.GONE);
                ivCountry2.setVisibility(View.GONE);
                ivCountry3.setVisibility(View.GONE);
                ivCountry4.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Factory with no arguments, so nothing is put in the fragment's arguments.
     */
    public static StocksFragment newInstance() {
        StocksFragment fragment = new StocksFragment();
        return fragment;
    }

    /**
     * Fills up to four rows in list order and makes each visible only if its index exists. With
     * three stocks, rows 1 to 3 get names and are shown, and row 4 keeps whatever visibility the
     * layout gave it.
     */
    private void setStocks() {

        LinearLayout llContent = (LinearLayout) mRootView.findViewById(R.id.llContent);
        LinearLayout llSearchButtonLayout = (LinearLayout) mRootView.findViewById(R.id.llSearchButtonLayout);
        ProgressBar pbProgress = (ProgressBar) mRootView.findViewById(R.id.pbLoading);

        llContent.setVisibility(View.VISIBLE);
        llSearchButtonLayout.setVisibility(View.VISIBLE);

        pbProgress.setVisibility(View.GONE);

        RelativeLayout rlCountry1 = (RelativeLayout) mRootView.findViewById(R.id.rlCountry1);
        RelativeLayout rlCountry2 = (RelativeLayout) mRootView.findViewById(R.id.rlCountry2);
        RelativeLayout rlCountry3 = (RelativeLayout) mRootView.findViewById(R.id.rlCountry3);
        RelativeLayout rlCountry4 = (RelativeLayout) mRootView.findViewById(R.id.rlCountry4);

        RobotoTextView tvCountry1 = (RobotoTextView) mRootView.findViewById(R.id.tvCountry1);
        RobotoTextView tvCountry2 = (RobotoTextView) mRootView.findViewById(R.id.tvCountry2);
        RobotoTextView tvCountry3 = (RobotoTextView) mRootView.findViewById(R.id.tvCountry3);
        RobotoTextView tvCountry4 = (RobotoTextView) mRootView.findViewById(R.id.tvCountry4);

        // Re-queried here even when the caller has just loaded the list, so the rows always match
        // the table as it now stands.
        mStocks = new Select().from(Stock.class).execute();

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

        // The first stock becomes the market every time this runs, replacing any market stored
        // earlier, even though no check image is switched on here.
        if (mStocks.size() > 0) {
            Request.setCountry(mStocks.get(0).getCountryId());
            mPreferences.setMarket(mStocks.get(0).getCountryId());
        }
    }

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Dispatch is on the exact request class; any other request type skips both
                // branches and is only finished.
                if (call.getRequest().getClass().equals(StocksRequest.class)) {
                    // An error response for stocks shows the error dialog, as a failed call does.
                    if (!response.isError()) {
                        StocksResponse stocksResp = (StocksResponse) response;
                        Stocks stocks = stocksResp.getStocks();

                        // The delete and all inserts share one transaction, so a failure while
                        // saving leaves the old rows rather than a partly replaced table.
                        ActiveAndroid.beginTransaction();
                        try {
                            if (stocks != null && stocks.getStocks() != null) {
                                // Old rows are cleared only when the server sent at least one
                                // stock; an empty or null list keeps the cached table unchanged.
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
                } else if (call.getRequest().getClass().equals(LangRequest.class)) {
                    // A language error still moves on to the main screen, using whatever Lang
                    // LangSingleton already holds.
                    if (response.isError()) {
                        langLoaded();
                    } else {
                        LangResponse langResp = (LangResponse) response;
                        Lang lang = langResp.getLang();

                        LangSingleton langSingleton = LangSingleton.getInstance();
                        langSingleton.setLang(lang);

                        // The Lang is serialised back to JSON so that the strings persist in
                        // lang.json; a write failure is only logged, and navigation still goes
                        // ahead.
                        Gson gsonBuilder = new GsonBuilder().create();
                        String json = gsonBuilder.toJson(lang);

                        try {
                            // getBytes uses the platform default charset to encode the JSON.
                            InputStream langStream = new ByteArrayInputStream(json.getBytes());
                            saveLang(langStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        langLoaded();
                    }
                }
                // Reached after both branches, so the manager stops counting the call as running,
                // which lets the search button send a new LangRequest later.
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Every transport or parse failure, for stocks and language alike, gets the same
                // dialog, and the screen stays as it is.
                showErrorDialog();
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every call this fragment's manager still tracks.
        mRequestManager.cancelAllRequests();
    }

    private void langLoaded() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        // Closed, so Back from the main screen does not return to the market choice.
        getActivity().finish();
    }

    /**
     * Copies the stream into lang.json in the app's private files directory, truncating any
     * existing file. It returns true once all bytes are written and flushed. Errors from reading,
     * writing or closing the input propagate to the caller, while an error closing the output is
     * only logged.
     */
    private boolean saveLang(InputStream inputStream) throws IOException {

        boolean saved = false;

        try {

            File langFile = new File(AutoApplication.getContext().getFilesDir(), "lang.json");

            OutputStream outputStream = new FileOutputStream(langFile);

            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream and may fill less than the 1024-byte buffer, so
                // only len bytes are written each pass.
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }

                outputStream.flush();

                saved = true;
            } finally {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } finally {
            inputStream.close();
        }
        return saved;
    }
}
