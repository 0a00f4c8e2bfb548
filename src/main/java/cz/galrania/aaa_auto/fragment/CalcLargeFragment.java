/*
 * Shows a car-lease calculator for one car. It reads the car detail passed to the host activity,
 * picks a default deposit and payment count, and asks the server for the monthly payment. Two seek
 * bars each have a row of plain labels and a row of highlighted labels, and they change the
 * deposit percent or the payment count. Each change updates mCalcParams and sends a fresh request
 * after cancelling earlier ones. Results come back through onApiCallRespond or onApiCallFail,
 * which either show the payment or switch to a no-connection panel and queue the request; the
 * refresh panel re-sends that queue.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.CalcCarLargeActivity;
import cz.galrania.aaa_auto.activity.WebviewLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.CarLeasePaymentRequest;
import cz.galrania.aaa_auto.client.response.CarLeasePaymentResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.CalcSend;
import cz.galrania.aaa_auto.entity.CarLeaseParams;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Retained fragment that must be hosted by CalcCarLargeActivity, since setActionBarProgress casts
 * to it. It registers itself as the listener for every request it sends, so both API callbacks
 * land here.
 */
public class CalcLargeFragment extends TaskFragment implements OnApiCallListener {

    /**
     * Sends and tracks the lease-payment requests. loadPayment cancels everything it holds before
     * each new request, so only the latest slider values are priced.
     */
    private RequestManager mRequestManager = new RequestManager();

    /**
     * Holds the current deposit percent, payment count and monthly payment. It is rebuilt with
     * defaults in every onCreateView and handed out as the live object by getCalcParams.
     */
    private CalcSend mCalcParams;
    /**
     * Currency name appended to every amount shown; it stays empty when no Stock row matches the
     * market.
     */
    private String mCurrency;

    private TextView mTvDeposit;
    private TextView mTvPayment;
    private LinearLayout mRlContent;
    private SearchResultParams mCarDetail;
    private View mRootView;
    /**
     * Deposit as a money amount, derived from the car's leasing price and the deposit percent.
     */
    private int mDeposit;

    /**
     * Step sizes between seek bar positions: payment counts move in twelves and deposit percents
     * in tens.
     */
    private static final int MONTHS_JUMP = 12;
    private static final int ADVANCE_JUMP = 10;
    /**
     * Index of the label currently highlighted on each bar. Being static, these are shared by all
     * instances, and setSeekBars resets both whenever it builds the bars.
     */
    private static int sPrevMonthIndex = 0;
    private static int sPrevAdvanceIndex = 0;

    /**
     * Intent extra keys: URL carries the example web page address and CAR_DETAIL the
     * SearchResultParams read in getCarDetail.
     */
    private final String URL = "url";
    private final String CAR_DETAIL = "car_detail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the request manager and the
        // failed-request queue outlive the view; onCreateView still resets mCalcParams to
        // defaults.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_calc_large, container, false);
        setHasOptionsMenu(true);
        mDeposit = 0;

        mRlContent = (LinearLayout) mRootView.findViewById(R.id.llContent);
        // The retry button sits inside the no-connection include that showNoConnection reveals.
        LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);
        rlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // Must run before the defaults below, which read the car's year and ID; a non-numeric ID
        // makes parseInt throw.
        getCarDetail();

        /* Set default depoist and number of months */
        if (mCarDetail.getYear() <= 1997) {
            // A year of exactly 1997 takes this branch; only the third argument differs, 60 here
            // and 72 for newer cars.
            mCalcParams = new CalcSend(Integer.parseInt(mCarDetail.getCarID()), 60, 60, 0);
        } else {
            mCalcParams = new CalcSend(Integer.parseInt(mCarDetail.getCarID()), 60, 72, 0);
        }

        // The request is sent before fillCarInfo sets mTvPayment and mCurrency, and showContent
        // reads both when the answer is handled.
        loadPayment();
        fillCarInfo();
        setSeekBars();
        setRPSN();
        return mRootView;
    }

    /**
     * Shows the RPSN row only for the CZ and SK markets, matched ignoring case, and only when the
     * translated RPSN value differs from the fixed text "od 0 %". With no Lang loaded, the
     * comparison is against null, so the row is still shown for those markets.
     */
    private void setRPSN() {
        RelativeLayout rlRPSN = (RelativeLayout) mRootView.findViewById(R.id.rlRPSN);
        Preferences pref = new Preferences(getActivity());
        Lang lang = LangSingleton.getInstance().getLang();
        if ((pref.getMarket().equalsIgnoreCase("cz") || pref.getMarket().equalsIgnoreCase("sk")) &&
            !"od 0 %".equals(lang != null ? lang.getRpsnValue() : null))
        {
            rlRPSN.setVisibility(View.VISIBLE);
        } else {
            rlRPSN.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the progress indicator on and re-sends each queued failed request until the queue is
     * empty; a request that fails again is queued anew by the callbacks.
     */
    private void refresh() {
        setActionBarProgress(true);
        /* The requests that has failed loading are retries */
        while (!mFailedRequest.isEmpty()) {
            mRequestManager.executeRequest(mFailedRequest.poll(), this);
        }
    }

    /**
     * Gets car detail from the intent of the activity
     */
    private void getCarDetail() {
        // Reads the car passed under CAR_DETAIL. If the extra is absent this gives null, and every
        // later step that reads mCarDetail throws.
        mCarDetail = (SearchResultParams) getActivity().getIntent().getSerializableExtra(CAR_DETAIL);
    }

    /**
     * Creates and executes the request for loading monthly payment by calculator for car lease
     */
    private void loadPayment() {
        // Cancels any request still held, so that only the latest deposit and payment count are in
        // flight.
        mRequestManager.cancelAllRequests();
        CarLeaseParams params = new CarLeaseParams();
        // The same car ID is parsed as a long here and as an int in onCreateView.
        params.setCarId(Long.parseLong(mCarDetail.getCarID()));
        params.setDeposit(mCalcParams.getDeposit());
        params.setPayment(mCalcParams.getPaymentCount());
        CarLeasePaymentRequest request = new CarLeasePaymentRequest(params);
        mRequestManager.executeRequest(request, this);
    }

    /**
     * Changes state of progress bar at the top
     */
    private void setActionBarProgress(boolean visible) {
        // Requires the host to be CalcCarLargeActivity; any other activity makes the cast throw.
        if (visible) {
            ((CalcCarLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((CalcCarLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Indicates that loading of data has finished and shows them on screen
     */
    private void showContent() {
        ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
        // Depends on fillCarInfo having found mTvPayment; the text is the formatted payment, a
        // space, and mCurrency.
        mTvPayment.setText(Util.formatPrice(mCalcParams.getMonthPayment()) + " " + mCurrency);

        // Hides the spinner and the no-connection panel and reveals the content, undoing
        // showNoConnection.
        pb.setVisibility(View.GONE);
        mRlContent.setVisibility(View.VISIBLE);

        View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
        incNoConnection.setVisibility(View.GONE);
    }

    /**
     * Fills calculator texts, the example button, the currency and the deposit amount
     */
    private void fillCarInfo() {
        /* Calculator translations */
        Lang lang = LangSingleton.getInstance().getLang();
        // Each translated text is applied only when present, otherwise the layout's own text
        // stays; the calculator title is set without that check.
        if (lang != null) {
            TextView tvDepositTitle = (TextView) mRootView.findViewById(R.id.tvDepositTitle);
            TextView tvPaymentTitle = (TextView) mRootView.findViewById(R.id.tvPaymentTitle);
            TextView tvDepositTitle1 = (TextView) mRootView.findViewById(R.id.tvDepositTitle1);
            TextView tvPaymentTitle1 = (TextView) mRootView.findViewById(R.id.tvPaymentTitle1);
            TextView tvRPSNValue = (TextView) mRootView.findViewById(R.id.tvRPSNValue);
            TextView tvRPSNTitle = (TextView) mRootView.findViewById(R.id.tvRPSNitle);
            TextView tvExample = (TextView) mRootView.findViewById(R.id.tvExample);
            if (lang.getDepositTitle() != null) { tvDepositTitle.setText(lang.getDepositTitle());}
            if (lang.getPaymentsTitle() != null) { tvPaymentTitle.setText(lang.getPaymentsTitle()); }
            if (lang.getCarCalcDepositPercent() != null) { tvDepositTitle1.setText(lang.getCarCalcDepositPercent()); }
            if (lang.getCarCalcPaymentsNumber() != null) { tvPaymentTitle1.setText(lang.getCarCalcPaymentsNumber()); }
            if (lang.getRpsnTitle() != null) { tvRPSNTitle.setText(lang.getRpsnTitle());}
            if (lang.getRpsnValue() != null) { tvRPSNValue.setText(lang.getRpsnValue());}
            if (lang.getCalcRepresentativeExample() != null) { tvExample.setText(lang.getCalcRepresentativeExample());}

            TextView tvCalcTitle = (TextView) mRootView.findViewById(R.id.tvCalcTitle);
            tvCalcTitle.setText(lang.getCalcTitleLarge());
        }

        /* If market is CZ or SK, then represents example button is displayed */
        Preferences pref = new Preferences(getActivity());
        // The example button is wired only for these two markets; elsewhere rlExample keeps the
        // visibility set in the layout.
        if (pref.getMarket().equalsIgnoreCase("sk") || pref.getMarket().equalsIgnoreCase("cz")) {
            RelativeLayout rlExample = (RelativeLayout) mRootView.findViewById(R.id.rlExample);
            rlExample.setVisibility(View.VISIBLE);
            rlExample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the representative-example page in WebviewLargeActivity under the URL
                    // key, then logs the button click.
                    Intent intent = new Intent(getActivity(), WebviewLargeActivity.class);
                    intent.putExtra(URL, getString(R.string.calc_example_url));
                    startActivity(intent);
                    AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
                            R.string.analytics_button_click_action, R.string.analytics_calc_view_label_representative_example_button_click);
                }
            });
        }

        // Reset before the scan, so a market without a matching Stock row shows amounts with no
        // currency name.
        mCurrency = "";
        List<Stock> stocks = new Select().from(Stock.class).execute();
        Preferences settings = new Preferences(getActivity());
        // Scans every stored Stock row; if several match the market, the last one wins.
        for (Stock stock : stocks) {
            if (stock.getCountryId().equals(settings.getMarket())) {
                mCurrency = stock.getCurrencyName();
            }
        }

        mTvDeposit = (TextView) mRootView.findViewById(R.id.tvDeposit);
        mTvPayment = (TextView) mRootView.findViewById(R.id.tvPayment);

        // Deposit amount = leasing price × percent / 100, truncated to int. For example, a price
        // of 200000 at 30 % gives 60000. Dividing by the float 100f keeps small percents such as 5
        // from becoming 0.
        mDeposit = mCarDetail.getLeasingPrice();
        mDeposit = (int) (mDeposit * (mCalcParams.getDeposit() / 100f));
        mTvDeposit.setText(Util.formatPrice(mDeposit) + " " + mCurrency);
    }

    /**
     * Gets number of steps of the seekbar with number of payments
     *
     * @return difference of maximum and minimum months divided by MONTHS_JUMP
     */
    private int getMonthCount() {
        // Uses integer division: a minimum of 12 and a maximum of 72 give 5 steps and so 6 labels.
        // A range that is not a multiple of 12 drops the remainder.
        return (mCarDetail.getMaxMonths() - mCarDetail.getMinMonths()) / MONTHS_JUMP;
    }

    /**
     * Gets number of steps of the seekbar with advance
     *
     * @return difference of maximum and minimum advance (%) divided by ADVANCE_JUMP
     */
    private int getAdvanceCount() {
        // Same calculation for percents: a minimum of 0 and a maximum of 60 give 6 steps and 7
        // labels, 0 through 60.
        return (mCarDetail.getMaxAdvance() - mCarDetail.getMinAdvance())/ ADVANCE_JUMP;
    }

    /**
     * Generates all dynamic views inside seekbars and their highlighted part for both seekbars
     */
    private void setSeekBars() {
        /* seekbar for advance creation */
        final SeekBar sbDeposit = (SeekBar) mRootView.findViewById(R.id.sbDeposit);
        // Each bar has two label rows of equal length: plain labels, and highlighted copies that
        // start invisible. The listeners keep one position showing its highlighted copy in place
        // of its plain label.
        final ArrayList<TextView> depositTvs = new ArrayList<>();
        final ArrayList<TextView> depositTvsHighlighted = new ArrayList<>();
        LayoutInflater layoutInflater = getLayoutInflater(null);
        /* LinearLayouts are associated with SeekBar*/
        LinearLayout llDeposit = (LinearLayout) mRootView.findViewById(R.id.llDepositNumber);
        llDeposit.setWeightSum(getAdvanceCount());
        LinearLayout llDepositSelected = (LinearLayout) mRootView.findViewById(R.id.llDepositNumberSelected);
        llDepositSelected.setWeightSum(getAdvanceCount());
        /* width and height */
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on every label spreads the labels evenly along the row; the same params object
        // is shared by all labels of both bars.
        lp.weight = 1;
        /* Creates text views inside the LinearLayout for all advances from minimum to maximum (%) */
        for (int j = 0; j <= getAdvanceCount(); j++) {
            // Label j reads minimum advance + j × ADVANCE_JUMP, matching the deposit that seek bar
            // progress j selects.
            TextView tv1 = (TextView) layoutInflater.inflate(R.layout.item_calc_text_view_large, null);
            tv1.setLayoutParams(lp);
            tv1.setText(""+ (mCarDetail.getMinAdvance() + j * ADVANCE_JUMP));
            depositTvs.add(tv1);
            llDeposit.addView(depositTvs.get(j));

            TextView tv2 = (TextView) layoutInflater.inflate(R.layout.item_calc_text_view_highlighted_large, null);
            tv2.setLayoutParams(lp);
            tv2.setText(""+ (mCarDetail.getMinAdvance() + j * ADVANCE_JUMP));
            tv2.setVisibility(View.INVISIBLE);
            depositTvsHighlighted.add(tv2);
            llDepositSelected.addView(depositTvsHighlighted.get(j));

        }
        // Maps the default deposit to a bar index; for example, 60 % with a minimum of 0 gives 6.
        // The default must lie within the car's advance range, or the get calls below throw.
        sPrevAdvanceIndex = (mCalcParams.getDeposit() - mCarDetail.getMinAdvance()) / ADVANCE_JUMP;
        /* Sets initial place, the deposit sent, and shows highlighted part of the advance seekbar */
        sbDeposit.setProgress(sPrevAdvanceIndex);
        depositTvs.get(sPrevAdvanceIndex).setVisibility(View.INVISIBLE);
        depositTvsHighlighted.get(sPrevAdvanceIndex).setVisibility(View.VISIBLE);

        /* Seekbar progress is indicated by höghlighted and normal track animation */
        sbDeposit.setMax(getAdvanceCount());
        // The listener is attached only after the initial progress is set, so the start-up
        // setProgress call does not trigger a second payment request. Once attached, each distinct
        // step sets the deposit to the minimum advance + progress * ADVANCE_JUMP percent, as its
        // label shows; for example, step 3 from 0 gives 30 %.
        sbDeposit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips callbacks for the step already chosen, so only a real change sends a
                // request.
                if (mCalcParams.getDeposit() != mCarDetail.getMinAdvance() + progress * ADVANCE_JUMP) {
                    mCalcParams.setDeposit(mCarDetail.getMinAdvance() + progress * ADVANCE_JUMP);
                    loadPayment();
                    setActionBarProgress(true);

                    // Recomputes the deposit amount the same way as fillCarInfo.
                    mDeposit = mCarDetail.getLeasingPrice();
                    mDeposit = (int) (mDeposit * (mCalcParams.getDeposit() / 100f));
                    mTvDeposit.setText(Util.formatPrice(mDeposit) + " " + mCurrency);

                    // Moves the highlight. It restores the old plain label and hides its copy
                    // before the index changes, then swaps at the new index, so only one position
                    // is highlighted at a time.
                    depositTvs.get(sPrevAdvanceIndex).setVisibility(View.VISIBLE);
                    depositTvsHighlighted.get(sPrevAdvanceIndex).setVisibility(View.INVISIBLE);
                    sPrevAdvanceIndex = progress;

                    depositTvs.get(sPrevAdvanceIndex).setVisibility(View.INVISIBLE);
                    depositTvsHighlighted.get(sPrevAdvanceIndex).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Logs a deposit slider event once the user releases the bar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                /* Sends analytics tracking code */
                AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
                        R.string.analytics_slider_click_action, R.string.analytics_calc_view_label_deposit_click);
            }
        });

        /* seekbar for number of payment creation */
        final SeekBar sbPayment = (SeekBar) mRootView.findViewById(R.id.sbPayment);
        final ArrayList<TextView> monthTvs = new ArrayList<>();
        final ArrayList<TextView> monthTvsHighlighted = new ArrayList<>();
        LinearLayout llMonth = (LinearLayout) mRootView.findViewById(R.id.llPaymentNumber);
        llMonth.setWeightSum(getMonthCount());
        LinearLayout llMonthSelected = (LinearLayout) mRootView.findViewById(R.id.llPaymentNumberSelected);
        llMonthSelected.setWeightSum(getMonthCount());
        /* Creates text view for all month counts from minimum to maximum and highlighted parts of payment seekbar*/
        for (int j = 0; j <= getMonthCount(); j++) {
            TextView tv1 = (TextView) layoutInflater.inflate(R.layout.item_calc_text_view_large, null);
            tv1.setLayoutParams(lp);
            tv1.setText("" + (mCarDetail.getMinMonths() + j * MONTHS_JUMP));
            monthTvs.add(tv1);
            llMonth.addView(monthTvs.get(j));
            TextView tv2 = (TextView) layoutInflater.inflate(R.layout.item_calc_text_view_highlighted_large, null);
            tv2.setLayoutParams(lp);
            tv2.setText("" + (mCarDetail.getMinMonths() + j * MONTHS_JUMP));
            tv2.setVisibility(View.INVISIBLE);
            monthTvsHighlighted.add(tv2);
            llMonthSelected.addView(monthTvsHighlighted.get(j));
        }
        /* Payment seekbar animation is indicated by highlighted track and normal track */
        sbPayment.setMax(getMonthCount());
        // Same mapping for payments: 72 payments with a minimum of 12 gives index 5.
        int currentIndex = (mCalcParams.getPaymentCount() - mCarDetail.getMinMonths()) / MONTHS_JUMP;
        sPrevMonthIndex = currentIndex;
        sbPayment.setProgress(currentIndex);
        monthTvs.get(currentIndex).setVisibility(View.INVISIBLE);
        monthTvsHighlighted.get(currentIndex).setVisibility(View.VISIBLE);
        // The listener is attached after the initial setProgress for the same reason as the
        // deposit bar. A step maps to the minimum months + progress * MONTHS_JUMP payments, as its
        // label shows; for example, step 4 from 12 gives 60.
        sbPayment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sends a new request only when the payment count actually changes.
                if (mCalcParams.getPaymentCount() != mCarDetail.getMinMonths() + progress * MONTHS_JUMP) {
                    mCalcParams.setPaymentCount(mCarDetail.getMinMonths() + progress * MONTHS_JUMP);
                    loadPayment();

                    setActionBarProgress(true);
                    // Same highlight swap as on the deposit bar: restore at the old index, then
                    // highlight at the new one.
                    monthTvs.get(sPrevMonthIndex).setVisibility(View.VISIBLE);
                    monthTvsHighlighted.get(sPrevMonthIndex).setVisibility(View.INVISIBLE);
                    sPrevMonthIndex = progress;
                    monthTvs.get(sPrevMonthIndex).setVisibility(View.INVISIBLE);
                    monthTvsHighlighted.get(sPrevMonthIndex).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Logs a payment-count slider event once the user releases the bar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                /* Sends analytics code */
                AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
                        R.string.analytics_slider_click_action, R.string.analytics_calc_view_label_payment_count_click);
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu before super runs, so this screen starts with an
        // empty options menu.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final Response response) {
        // Handling runs through runTaskCallback. Only lease-payment requests update the screen,
        // but every call is passed to finishRequest.
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                if (call.getRequest().getClass().equals(CarLeasePaymentRequest.class)) {
                    // An error response is handled like a failed call and also shows an error
                    // dialog; the request joins the queue that refresh re-sends.
                    if (response.isError()) {
                        setActionBarProgress(false);
                        mFailedRequest.add(call.getRequest());
                        showNoConnection();
                        showErrorDialog();
                    } else {
                        CarLeasePaymentResponse resp = (CarLeasePaymentResponse) response;
                        // Stores the server's payment so that showContent can print it.
                        mCalcParams.setMonthPayment(resp.getCarLeasePayment().getPayment());
                        showContent();
                        setActionBarProgress(false);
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
                setActionBarProgress(false);
                // Lease-payment failures switch to the no-connection panel and queue the request
                // for refresh; any other request only shows an error dialog and is not queued.
                if (call.getRequest().getClass().equals(CarLeasePaymentRequest.class)) {
                    mFailedRequest.add(call.getRequest());
                    showNoConnection();
                } else {
                    showErrorDialog();
                }
                mRequestManager.finishRequest(call);
            }
        });
    }

    /**
     * Shows screen with relevant message when disconnected or failed loading by other reasons
     */
    private void showNoConnection() {
        ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
        LinearLayout llContent = (LinearLayout) mRootView.findViewById(R.id.llContent);
        View incNoConnection = mRootView.findViewById(R.id.incNoConnection);

        // Hides the spinner and the content together so that only the retry panel remains;
        // showContent reverses this.
        pbLoading.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);
        incNoConnection.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a screen view each time the fragment starts.
        AutoApplication.getInstance().sendView(R.string.analytics_calc_view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Turns the indicator off so it does not stay on after the screen is left while a request
        // is still running.
        setActionBarProgress(false);
    }

    /**
     * Returns the live CalcSend itself, so callers see later slider changes, and any change a
     * caller makes is used by the next request.
     */
    public CalcSend getCalcParams() {
        return mCalcParams;
    }
}
