/*
 * Runs a lease calculator for one car that comes in the fragment arguments under "car_detail". Two
 * seek bars pick a deposit percentage and a payment count, and each change sends a
 * CarLeasePaymentRequest whose answer fills in the monthly payment. A second stage collects name,
 * phone, email and consent, then sends the whole CalcSend as a CarLeaseCalcRequest. mCalcParams is
 * the state that the sliders, the payment request and the final submission all read and write.
 * Both request kinds come back through onApiCallRespond or onApiCallFail, which choose a branch by
 * request class; failed payment requests wait in mFailedRequest for the refresh row, and a
 * successful submission closes the screen.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.CarLeaseCalcRequest;
import cz.galrania.aaa_auto.client.request.CarLeasePaymentRequest;
import cz.galrania.aaa_auto.client.response.CarLeaseCalcResponse;
import cz.galrania.aaa_auto.client.response.CarLeasePaymentResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.dialog.ConditionDialogFragment;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.CalcSend;
import cz.galrania.aaa_auto.entity.CarLeaseParams;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CalcFragment extends TaskFragment implements OnApiCallListener, ConditionDialogFragment.ConditionDialogListener {

  /**
   * Sends both request kinds. Each callback hands the answered call back through finishRequest.
   */
  private RequestManager mRequestManager = new RequestManager();
  private View mRootView;
  private SearchResultParams mCarDetail;
  /**
   * Built in onCreateView. The sliders change deposit and payment count, payment responses store
   * the monthly payment, and sendPressed adds the contact data before submission.
   */
  private CalcSend mCalcParams;
  private String mCurrency;
  /**
   * Static, so every instance of this fragment shares it. It holds the index of the highlighted
   * deposit label so the listener can unhighlight that label on the next change; setSeekBars
   * overwrites it each time the view is built.
   */
  private static int sPrevAdvanceIndex;
  private static int sPrevMonthIndex;
  private RobotoEditText eTxtMsg;
  private LinearLayout mRlContent;
  private TextView mTvPayment;
  private TextView mTvDeposit;
  /**
   * Deposit in currency units, derived from the leasing price and the deposit percentage;
   * fillCarInfo has a worked example.
   */
  private int mDeposit;
  private EditText mEtName;
  private EditText mEtEmail;
  private EditText mEtPhone;
  private CheckBox mChbAgree;
  private CheckBox mChbMarketing;
  private Preferences mSettings;
  /**
   * Set when a complete, agreed submission starts. It is cleared only when the submission fails or
   * is answered with a status other than success.
   */
  private boolean mIsSending;

  /**
   * Step between neighbouring deposit percentages on the slider: progress p stands for minimum
   * advance + p * 10.
   */
  private static final int ADVANCE_JUMP = 10;
  /**
   * Step between neighbouring payment counts: progress p stands for minimum months + p * 12.
   */
  private static final int MONTHS_JUMP = 12;
  private final String URL = "url";
  private final String DIALOG_CONDITIONS = "condtions";
  /**
   * Mirrors the consent checkbox. sendPressed refuses to submit while it is false and shows a
   * toast instead.
   */
  private boolean mAgree = false;

  private final String CAR_DETAIL = "car_detail";
  /**
   * False while the values panel is shown and true once the contact form has replaced it.
   * sendPressed uses it to tell the first tap from a real send.
   */
  private boolean mSendVisible = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance across configuration changes, so queued failed requests and the fields
    // survive. onCreateView still runs again and rebuilds the views and mCalcParams from defaults.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_calc, container, false);
    setHasOptionsMenu(true);
    // Each new view starts on the values panel with a zero deposit amount, whatever the retained
    // instance held before.
    mSendVisible = false;
    mDeposit = 0;

    mRlContent = (LinearLayout) mRootView.findViewById(R.id.llContent);
    // The refresh row sits inside the no-connection include that showNoConnection reveals.
    LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);
    rlRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refresh();
      }
    });

    // Must come before everything below, since every later step reads mCarDetail.
    getCarDetail();

    //Default deposit and payment count
    if (mCarDetail.getYear() <= 1997) {
      mCalcParams = new CalcSend(Integer.parseInt(mCarDetail.getCarID()), 60, 60, 0);
    } else {
      mCalcParams = new CalcSend(Integer.parseInt(mCarDetail.getCarID()), 60, 72, 0);
    }

    // Starts as 1 here; sendCalc overwrites it from the marketing checkbox just before submission.
    mCalcParams.setmMarketingAgree(1);

    // Order matters. fillCarInfo assigns mTvPayment, mTvDeposit, mChbAgree and the form fields
    // that the slider listeners, showContent and initOffersAgreement use. The payment result is
    // handled later in onApiCallRespond.
    loadPayment();
    fillCarInfo();
    setSeekBars();
    setRPSN();
    initOffersAgreement();

    return mRootView;
  }

  /**
   * Shows the RPSN row only on the cz or sk market, compared without case. Even there it is hidden
   * when the loaded language's RPSN value equals "od 0 %"; with no language loaded it is shown on
   * those markets.
   */
  private void setRPSN() {
    RelativeLayout rlRPSN = (RelativeLayout) mRootView.findViewById(R.id.rlRPSN);
    Preferences pref = new Preferences(getActivity());
    Lang lang = LangSingleton.getInstance().getLang();
    if ((pref.getMarket().equalsIgnoreCase("cz") || pref.getMarket().equalsIgnoreCase("sk")) &&
        (lang == null || !"od 0 %".equals(lang.getRpsnValue()))) {
      rlRPSN.setVisibility(View.VISIBLE);
    } else {
      rlRPSN.setVisibility(View.GONE);
    }

  }

  /**
   * Resends every request waiting in mFailedRequest and empties the queue. Only payment requests
   * are ever added, by the two API callbacks. The spinner is turned on first and the response
   * handlers turn it off.
   */
  private void refresh() {
    setActionBarProgress(true);

    while (!this.mFailedRequest.isEmpty()) {
      mRequestManager.executeRequest(this.mFailedRequest.poll(), this);
    }
  }

  private void getCarDetail() {
    // The caller must supply a SearchResultParams under "car_detail"; onCreateView reads it right
    // after this call.
    mCarDetail = (SearchResultParams) getArguments().getSerializable(CAR_DETAIL);
  }

  private void loadPayment() {
    // Cancels pending requests before asking for the payment that matches the deposit and payment
    // count currently in mCalcParams.
    mRequestManager.cancelAllRequests();

    CarLeaseParams params = new CarLeaseParams();
    params.setCarId(Long.parseLong(mCarDetail.getCarID()));
    params.setDeposit(mCalcParams.getDeposit());
    params.setPayment(mCalcParams.getPaymentCount());
    CarLeasePaymentRequest request = new CarLeasePaymentRequest(params);
    mRequestManager.executeRequest(request, this);
  }

  /**
   * Reached only from sendPressed after every check, consent included, has passed, so consent is
   * always sent as 1. Marketing consent follows the checkbox at this moment.
   */
  private void sendCalc() {

    if (this.mChbMarketing.isChecked()) {
      mCalcParams.setmMarketingAgree(1);
    } else {
      mCalcParams.setmMarketingAgree(0);
    }

    mCalcParams.setmAgree(1);
    setActionBarProgress(true);

    CarLeaseCalcRequest request = new CarLeaseCalcRequest(mCalcParams);
    mRequestManager.executeRequest(request, this);
  }

  /**
   * Requires the host activity to be MainActivity, since it is cast to it.
   */
  private void setActionBarProgress(boolean visible) {
    if (visible) {
      ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
    } else {
      ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }
  }

  /**
   * Called on each successful payment response. It writes the monthly payment with the currency
   * and replaces the loading spinner and the no-connection view with the content.
   */
  private void showContent() {
    ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
    mTvPayment.setText(Util.formatPrice(mCalcParams.getMonthPayment()) + " " + mCurrency);
    pb.setVisibility(View.GONE);
    mRlContent.setVisibility(View.VISIBLE);

    View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
    incNoConnection.setVisibility(View.GONE);

  }

  /**
   * Runs once per view creation. It copies the translated titles from the loaded language, where a
   * null text keeps the layout default. It then resolves the currency, fills the car header and
   * the deposit amount, and wires the contact form, the consent rows and the send button.
   */
  private void fillCarInfo() {

    Lang lang = LangSingleton.getInstance().getLang();
    if (lang != null) {
      TextView tvDepositTitle = (TextView) mRootView.findViewById(R.id.tvDepositTitle);
      TextView tvPaymentTitle = (TextView) mRootView.findViewById(R.id.tvPaymentTitle);
      TextView tvDepositTitle1 = (TextView) mRootView.findViewById(R.id.tvDepositTitle1);
      TextView tvPaymentTitle1 = (TextView) mRootView.findViewById(R.id.tvPaymentTitle1);
      TextView tvSendTitle = (TextView) mRootView.findViewById(R.id.tvSendTitle);
      TextView tvNameTitle = (TextView) mRootView.findViewById(R.id.tvNameTitle);
      TextView tvPhoneTitle = (TextView) mRootView.findViewById(R.id.tvPhoneTitle);
      TextView tvEmailTitle = (TextView) mRootView.findViewById(R.id.tvEmailTitle);
      TextView tvAgreeTitle = (TextView) mRootView.findViewById(R.id.tvAgree);
      TextView tvConditionTitle = (TextView) mRootView.findViewById(R.id.tvConditionTitle);
      TextView tvRPSNValue = (TextView) mRootView.findViewById(R.id.tvRPSNValue);
      TextView tvRPSNTitle = (TextView) mRootView.findViewById(R.id.tvRPSNitle);
      TextView tvExample = (TextView) mRootView.findViewById(R.id.tvExample);

      if (lang.getDepositTitle() != null) {
        tvDepositTitle.setText(lang.getDepositTitle());
      }
      if (lang.getPaymentsTitle() != null) {
        tvPaymentTitle.setText(lang.getPaymentsTitle());
      }
      if (lang.getCarCalcDepositPercent() != null) {
        tvDepositTitle1.setText(lang.getCarCalcDepositPercent());
      }
      if (lang.getCarCalcPaymentsNumber() != null) {
        tvPaymentTitle1.setText(lang.getCarCalcPaymentsNumber());
      }
      if (lang.getSendButton() != null) {
        tvSendTitle.setText(lang.getSendButton());
      }
      if (lang.getFirstNameTitle() != null) {
        tvNameTitle.setText(lang.getFirstNameTitle());
      }
      if (lang.getPhoneTitle() != null) {
        tvPhoneTitle.setText(lang.getPhoneTitle());
      }
      if (lang.getEmailTitle() != null) {
        tvEmailTitle.setText(lang.getEmailTitle());
      }
      if (lang.getmGdprAgreement() != null) {
        tvAgreeTitle.setText(lang.getmGdprAgreement());
      }
      if (lang.getRegistrationReadConditionsTitle() != null) {
        tvConditionTitle.setText(lang.getRegistrationReadConditionsTitle());

      }
	  if (lang.getRpsnTitle()!= null){
        tvRPSNTitle.setText(lang.getRpsnTitle());
      }
	  if (lang.getRpsnValue()!= null){
        tvRPSNValue.setText(lang.getRpsnValue());
      }
      if (lang.getCalcRepresentativeExample() != null) {
        tvExample.setText(lang.getCalcRepresentativeExample());
      }
    }

    Preferences pref = new Preferences(getActivity());


    // Only the cz and sk markets show the representative example row. Elsewhere the row keeps its
    // layout visibility and gets no click handler.
    if (pref.getMarket().equalsIgnoreCase("sk") || pref.getMarket().equalsIgnoreCase("cz")) {
      RelativeLayout rlExample = (RelativeLayout) mRootView.findViewById(R.id.rlExample);
      rlExample.setVisibility(View.VISIBLE);
      rlExample.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MainActivity activity = (MainActivity) getActivity();

          HashMap<String, Serializable> map = new HashMap<>();
          // WebViewFragment receives the example URL under the "url" key and is shown with the
          // boolean true passed to showFragment.
          map.put(URL, getString(R.string.calc_example_url));
          activity.showFragment(new WebViewFragment(), true, map);
          AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category, R.string.analytics_button_click_action, R.string.analytics_calc_view_label_representative_example_button_click);
        }
      });
    }

    // The currency defaults to empty text. Each stored Stock whose country id equals the market
    // overwrites it, so with several matches the last one in query order wins.
    mCurrency = "";
    List<Stock> stocks = new Select().from(Stock.class).execute();

    Preferences settings = new Preferences(getActivity());
    for (Stock stock : stocks) {
      if (stock.getCountryId().equals(settings.getMarket())) {
        mCurrency = stock.getCurrencyName();
      }
    }

    TextView tvName = (TextView) mRootView.findViewById(R.id.tvName);
    TextView tvType = (TextView) mRootView.findViewById(R.id.tvType);
    mTvDeposit = (TextView) mRootView.findViewById(R.id.tvDeposit);
    mTvPayment = (TextView) mRootView.findViewById(R.id.tvPayment);
    eTxtMsg = (RobotoEditText) mRootView.findViewById(R.id.eTxtHeader);
    mEtName = (EditText) mRootView.findViewById(R.id.etName);
    mEtPhone = (EditText) mRootView.findViewById(R.id.etPhone);
    mEtEmail = (EditText) mRootView.findViewById(R.id.etEmail);
    mChbAgree = (CheckBox) mRootView.findViewById(R.id.chbAgree);

    tvName.setText(mCarDetail.getBrand() + " " + mCarDetail.getModel());
    tvType.setText(mCarDetail.getYear() + " | " + mCarDetail.getEngine()
        + " | " + mCarDetail.getPerformance() + " KW | "
        + Util.formatPrice(mCarDetail.getLeasingPrice()) + " " + mCurrency);

    //calculate deposit
    mDeposit = mCarDetail.getLeasingPrice();
    // The deposit is a percentage of the leasing price, and the float division keeps fractions.
    // For example, price 200000 at 30 gives (int)(200000 * 0.3) = 60000, while integer 30 / 100
    // would give 0.
    mDeposit = (int) (mDeposit * (mCalcParams.getDeposit() / 100f));
    mTvDeposit.setText(Util.formatPrice(mDeposit) + " " + mCurrency);

//LOAD DATA FROM SHARED PREF
    mSettings = new Preferences(getActivity());

    // Contact data saved by an earlier submission prefill the form; a missing value becomes an
    // empty field.
    String formName = mSettings.getFormUserName();
    String formEmail = mSettings.getFormUserEmail();
    String formPhone = mSettings.getFormUserPhone();

    mEtName.setText((formName != null) ? formName : "");
    mEtEmail.setText((formEmail != null) ? formEmail : "");
    mEtPhone.setText((formPhone != null) ? formPhone : "");


    // The three focus listeners only log an analytics event when a field gains focus.
    mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
              R.string.analytics_input_click_action, R.string.analytics_calc_view_label_name_click);
        }
      }
    });

    mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
              R.string.analytics_input_click_action, R.string.analytics_calc_view_label_email_click);
        }
      }
    });

    mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
              R.string.analytics_input_click_action, R.string.analytics_calc_view_label_phone_click);
        }
      }
    });

    ConstraintLayout rlAgree = (ConstraintLayout) mRootView.findViewById(R.id.rlAgree);
    RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);
    ConstraintLayout rlMarketing = (ConstraintLayout) mRootView.findViewById(R.id.rlMarketing);

    rlAgree.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping anywhere on the row toggles the checkbox. That fires the checked listener below,
        // which updates mAgree.
        mChbAgree.setChecked(mChbAgree.isChecked() ? false : true);
      }
    });

    rlMarketing.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // mChbMarketing is assigned later, in initOffersAgreement. This handler only runs on a tap
        // after onCreateView has returned, by which time the field is set.
        mChbMarketing.setChecked(mChbMarketing.isChecked() ? false : true);
      }
    });

    mChbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
            R.string.analytics_checkbox_click_action, R.string.analytics_calc_view_label_agree_conditions_click);
        TextView tvAgree = (TextView) mRootView.findViewById(R.id.tvAgree);
        // The label colour follows consent: blue when agreed, gray otherwise.
        if (isChecked) {
          mAgree = true;
          tvAgree.setTextColor(getResources().getColor(R.color.new_repurchase_text_blue));
        } else {
          mAgree = false;
          tvAgree.setTextColor(getResources().getColor(R.color.new_repurchase_text_gray));
        }
      }
    });

    rlShowConditions.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
            R.string.analytics_button_click_action, R.string.analytics_calc_view_label_read_conditions_click);

        // An existing conditions dialog with the same tag is removed in the same transaction, so a
        // repeated tap replaces it instead of adding a second one. Adding to the back stack lets
        // Back close the dialog.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
        if (prev != null) {
          transaction.remove(prev);
        }

        transaction.addToBackStack(null);
        ConditionDialogFragment dialog = ConditionDialogFragment.newInstance();
        // The target lets the dialog reach this fragment, which implements its listener interface.
        dialog.setTargetFragment(CalcFragment.this, 0);
        dialog.show(transaction, DIALOG_CONDITIONS);
      }
    });

    LinearLayout llSend = (LinearLayout) mRootView.findViewById(R.id.llSend);
    llSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // While a valid submission is being sent, further taps are ignored.
        if (!mIsSending) {
          sendPressed();
        }
      }
    });

  }

  /**
   * Hides the soft keyboard only when the activity has a focused view to supply the window token.
   */
  private void hideKeybord() {
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    View focus = getActivity().getCurrentFocus();
    if (focus != null)
      inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * Handles the send button in two stages. The first tap, while mSendVisible is false, swaps the
   * values panel for the contact form and prefills the message with brand and model. Later taps
   * validate in a fixed order and stop at the first failure with a toast: name check, empty
   * fields, email pattern, phone length, then consent. Only when all of these pass is the
   * calculation sent.
   */
  private void sendPressed() {
    Lang lang = LangSingleton.getInstance().getLang();

    if (mSendVisible) {
      /** ANALYTICS **/
      AutoApplication.getInstance().sendEvent(R.string.analytics_calc_book_view_category,
          R.string.analytics_button_click_action, R.string.analytics_calc_view_label_send_click);

      String name = mEtName.getText().toString();

      if (!Util.validateName(name)) {
        Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
      } else {

        String phone = mEtPhone.getText().toString();
        String email = mEtEmail.getText().toString();

        // When several fields are empty, the toast names only the first one in the order name,
        // phone, email.
        if (name.equals("") || phone.equals("") || email.equals("")) {

          String messageN = getString(R.string.global_toast_fill_all) + ":";

          if (name.equals("")) {
            messageN += lang.getFirstNameTitle();
          } else if (phone.equals("")) {
            messageN += lang.getPhoneTitle();
          } else if (email.equals("")) {
            messageN += lang.getEmailTitle();
          }

          Toast.makeText(getActivity(), messageN, Toast.LENGTH_LONG).show();

        } else {
          Pattern pattern = Patterns.EMAIL_ADDRESS;

          if (!pattern.matcher(mEtEmail.getText().toString()).matches()) {
            if (lang != null) {
              Toast.makeText(getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getActivity(), getString(R.string.global_toast_email_not_valid), Toast.LENGTH_LONG).show();
            }
          } else {

            // Only the length is checked, 9 to 13 characters inclusive. "123456789" passes, while
            // "12345678" and any fourteen-character value fail; the characters themselves are not
            // examined.
            if (mEtPhone.getText().toString().length() < 9 || mEtPhone.getText().toString().length() > 13) {
              if (lang != null) {
                Toast.makeText(getActivity(), lang.getPhoneNotValid(), Toast.LENGTH_LONG).show();
              } else {
                Toast.makeText(getActivity(), getString(R.string.global_toast_phone_not_valid), Toast.LENGTH_LONG).show();
              }

            } else {
              if (mAgree) {
                // Set before sendCalc, so taps during the request are ignored. The API callbacks
                // clear it when the submission fails.
                mIsSending = true;
                mCalcParams.setName(name);
                mCalcParams.setPhone(phone);
                mCalcParams.setEmail(email);
                mCalcParams.setMsg(eTxtMsg.getText().toString());
                sendCalc();

                hideKeybord();

                mSettings = new Preferences(getActivity());

                String sName = "";

                // Form data are stored only for users without a token. Each value is written when
                // nothing was saved yet or the saved value differs, so the next form opens
                // prefilled.
                if (mSettings.getUserToken() == null) {

                  sName = mSettings.getFormUserName();
                  String sEmail = mSettings.getFormUserEmail();
                  String sPhone = mSettings.getFormUserPhone();

                  if (sName == null) {
                    mSettings.setFormUserName(name);
                  } else {
                    if (!sName.equals(name)) {
                      mSettings.setFormUserName(name);
                    }
                  }
                  if (sEmail == null) {
                    mSettings.setFormUserEmail(email);
                  } else {
                    if (!sEmail.equals(email)) {
                      mSettings.setFormUserEmail(email);
                    }
                  }
                  if (sPhone == null) {
                    mSettings.setFormUserPhone(phone);
                  } else {
                    if (!sPhone.equals(phone)) {
                      mSettings.setFormUserPhone(phone);
                    }
                  }
                }

              } else {
                Toast.makeText(getActivity(), getString(R.string.global_toast_not_agree), Toast.LENGTH_LONG).show();
              }
            }
          }
        }
      }
    } else {
      AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
          R.string.analytics_button_click_action, R.string.analytics_calc_view_label_continue_click);
      // From here on, the send button submits.
      mSendVisible = true;
      eTxtMsg.setText(getString(R.string.calc_send_header, mCarDetail.getBrand() + " " + mCarDetail.getModel()));

      LinearLayout values = (LinearLayout) mRootView.findViewById(R.id.llConentValues);
      LinearLayout send = (LinearLayout) mRootView.findViewById(R.id.llConentSend);

      values.setVisibility(View.GONE);
      send.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Called only for a submission answered with success 1. After the toast, the fragment is removed
   * and the back stack popped.
   */
  private void CalcSended() {
    Toast.makeText(getActivity(), getString(R.string.calc_sended), Toast.LENGTH_LONG).show();

    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    getActivity().getSupportFragmentManager().popBackStack();
  }

  //Set propper progress for slider Deposit
  private void setSeekBars() {
    // Builds both sliders. For each, a plain and a highlighted label per step go into two
    // overlapping rows. The selected step shows its highlighted label and hides the plain one, and
    // the listener moves that pair using the static previous index. For example, minimum advance
    // 10 and maximum 60 give 5 steps, labels 10 to 60 and a slider maximum of 5.
    SeekBar sbDeposit = (SeekBar) mRootView.findViewById(R.id.sbDeposit);
    final ArrayList<TextView> depositTvs = new ArrayList<>();
    final ArrayList<TextView> depositTvsHighlighted = new ArrayList<>();
    final LayoutInflater layoutInflater = getLayoutInflater(null);

    LinearLayout llDeposit = (LinearLayout) mRootView.findViewById(R.id.llDepositNumber);
    // The weight sum equals the step count, while count + 1 labels each have weight 1.
    llDeposit.setWeightSum(getAdvanceCount());
    LinearLayout llDepositSelected = (LinearLayout) mRootView.findViewById(R.id.llDepositNumberSelected);
    llDepositSelected.setWeightSum(getAdvanceCount());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.weight = 1;
    //Fill all number of deposits
    for (int j = 0; j <= getAdvanceCount(); j++) {
      TextView tv = (TextView) layoutInflater.inflate(R.layout.item_calc_text_view, null);
      tv.setLayoutParams(lp);
      tv.setText("" + (mCarDetail.getMinAdvance() + j * ADVANCE_JUMP));
      depositTvs.add(tv);
      llDeposit.addView(depositTvs.get(j));

      TextView tvSelected = (TextView) layoutInflater.inflate(R.layout.item_calc_text_view_highlighted, null);
      tvSelected.setLayoutParams(lp);
      tvSelected.setText("" + (mCarDetail.getMinAdvance() + j * ADVANCE_JUMP));
      tvSelected.setVisibility(View.INVISIBLE);
      depositTvsHighlighted.add(tvSelected);
      llDepositSelected.addView(depositTvsHighlighted.get(j));
    }

    // When only one deposit is possible (maximum equals minimum), the deposit slider gets no
    // starting position, no highlight and no listener.
    if (getAdvanceCount() > 0) {
      // Index of the starting deposit. For example, deposit 60 with minimum 10 gives (60 - 10) /
      // 10 = 5, the sixth label.
      sPrevAdvanceIndex = (mCalcParams.getDeposit() - mCarDetail.getMinAdvance()) / ADVANCE_JUMP;
      // Starts on the position of the deposit sent. The listener is attached afterwards, so this
      // initial progress triggers no request.
      sbDeposit.setProgress(sPrevAdvanceIndex);
      depositTvs.get(sPrevAdvanceIndex).setVisibility(View.INVISIBLE);
      depositTvsHighlighted.get(sPrevAdvanceIndex).setVisibility(View.VISIBLE);
      sbDeposit.setMax(getAdvanceCount());
      sbDeposit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
              R.string.analytics_slider_click_action, R.string.analytics_calc_view_label_deposit_click);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // only react when the deposit actually changed
          if (mCalcParams.getDeposit() != mCarDetail.getMinAdvance() + progress * ADVANCE_JUMP) {
            mCalcParams.setDeposit(mCarDetail.getMinAdvance() + progress * ADVANCE_JUMP);

            loadPayment();
            setActionBarProgress(true);

            //calculate deposit where car detail gets value of 1 car, mCalcParams gets value of deposit (in percents)
            mDeposit = mCarDetail.getLeasingPrice();
            mDeposit = (int) (mDeposit * (mCalcParams.getDeposit() / 100f));
            mTvDeposit.setText(Util.formatPrice(mDeposit) + " " + mCurrency);

            // The previous pair is restored before the new one is highlighted, so exactly one
            // highlighted label stays visible as long as the two indexes differ.
            depositTvs.get(sPrevAdvanceIndex).setVisibility(View.VISIBLE);
            depositTvsHighlighted.get(sPrevAdvanceIndex).setVisibility(View.INVISIBLE);

            // The index equals progress, since the deposit is the minimum advance + progress * 10.
            final int index = progress;
            sPrevAdvanceIndex = index;
            depositTvs.get(index).setVisibility(View.INVISIBLE);
            depositTvsHighlighted.get(index).setVisibility(View.VISIBLE);
          }
        }
      });
    }

    SeekBar sbPayment = (SeekBar) mRootView.findViewById(R.id.sbPayment);
    final ArrayList<TextView> monthTvs = new ArrayList<>();
    final ArrayList<TextView> monthTvsHighlighted = new ArrayList<>();
    LinearLayout llMonth = (LinearLayout) mRootView.findViewById(R.id.llPaymentNumber);
    llMonth.setWeightSum(getMonthCount());
    LinearLayout llMonthSelected = (LinearLayout) mRootView.findViewById(R.id.llPaymentNumberSelected);
    llMonthSelected.setWeightSum(getMonthCount());
    for (int j = 0; j <= getMonthCount(); j++) {
      TextView tv = (TextView) layoutInflater.inflate(R.layout.item_calc_text_view, null);
      tv.setLayoutParams(lp);
      tv.setText("" + (mCarDetail.getMinMonths() + j * MONTHS_JUMP));
      monthTvs.add(tv);
      llMonth.addView(monthTvs.get(j));

      TextView tvSelected = (TextView) layoutInflater.inflate(R.layout.item_calc_text_view_highlighted, null);
      tvSelected.setLayoutParams(lp);
      tvSelected.setText("" + (mCarDetail.getMinMonths() + j * MONTHS_JUMP));
      tvSelected.setVisibility(View.INVISIBLE);
      monthTvsHighlighted.add(tvSelected);
      llMonthSelected.addView(monthTvsHighlighted.get(j));
    }

    sbPayment.setMax(getMonthCount());
    // Index of the starting payment count. For example, 72 payments with minimum 12 give (72 - 12)
    // / 12 = 5. With maximum 60 there are only five labels (12 to 60), so index 5 is past the end
    // and is pulled back one step to 4.
    int currentIndex = (mCalcParams.getPaymentCount() - mCarDetail.getMinMonths()) / MONTHS_JUMP;
    if (currentIndex >= monthTvs.size()) currentIndex--;
    sPrevMonthIndex = currentIndex;
    sbPayment.setProgress(currentIndex);
    monthTvs.get(currentIndex).setVisibility(View.INVISIBLE);
    monthTvsHighlighted.get(currentIndex).setVisibility(View.VISIBLE);

    // Unlike the deposit slider, this listener is attached even when there is only one step.
    sbPayment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_calc_view_category,
            R.string.analytics_slider_click_action, R.string.analytics_calc_view_label_payment_count_click);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Payment count is the minimum months + progress * 12: progress 4 from 12 gives 60.
        if (mCalcParams.getPaymentCount() != mCarDetail.getMinMonths() + progress * MONTHS_JUMP) {
          mCalcParams.setPaymentCount(mCarDetail.getMinMonths() + progress * MONTHS_JUMP);

          loadPayment();
          setActionBarProgress(true);

          monthTvs.get(sPrevMonthIndex).setVisibility(View.VISIBLE);
          monthTvsHighlighted.get(sPrevMonthIndex).setVisibility(View.INVISIBLE);
          final int index = progress;
          sPrevMonthIndex = index;
          monthTvs.get(index).setVisibility(View.INVISIBLE);
          monthTvsHighlighted.get(index).setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Removes all items already in the menu before the superclass call, and this fragment adds
    // none of its own.
    if (menu != null) {
      menu.clear();
    }

    super.onCreateOptionsMenu(menu, inflater);

  }

  /**
   * Counts steps, not labels. Minimum 12 and maximum 72 give (72 - 12) / 12 = 5 steps and 6
   * labels. Integer division drops any remainder, so 12 to 80 also gives 5.
   */
  private int getMonthCount() {
    return (mCarDetail.getMaxMonths() - mCarDetail.getMinMonths()) / MONTHS_JUMP;
  }

  /**
   * Same rule for the deposit: minimum 10 and maximum 55 give 4 steps, with labels 10 to 50.
   */
  private int getAdvanceCount() {
    return (mCarDetail.getMaxAdvance() - mCarDetail.getMinAdvance()) / ADVANCE_JUMP;
  }

  @Override
  public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
    // Both branches run inside runTaskCallback. They compare exact request classes, so each call
    // matches at most one branch.
    runTaskCallback(new Runnable() {
      @Override
      public void run() {

        if (call.getRequest().getClass().equals(CarLeasePaymentRequest.class)) {

          // A payment response with an error keeps the request for refresh, shows the
          // no-connection view and also shows the error dialog.
          if (response.isError()) {
            setActionBarProgress(false);
            mFailedRequest.add(call.getRequest());
            showNoConnection();
            showErrorDialog();
          } else {
            CarLeasePaymentResponse resp = (CarLeasePaymentResponse) response;
            // Stored in mCalcParams, where showContent reads it and the later submission carries
            // it.
            mCalcParams.setMonthPayment(resp.getCarLeasePayment().getPayment());
            showContent();
            setActionBarProgress(false);
          }
        }

        if (call.getRequest().getClass().equals(CarLeaseCalcRequest.class)) {

          // An error response re-enables the send button by clearing mIsSending, as does a status
          // other than 1 below.
          if (response.isError()) {
            showErrorDialog();
            mIsSending = false;
            setActionBarProgress(false);
          } else {

            CarLeaseCalcResponse resp = (CarLeaseCalcResponse) response;
            ApiStatus s = resp.getApiStatus();

            // A success value of 1 is the only outcome treated as sent. Anything else shows the
            // error dialog and allows a resend.
            if (s.getSuccess() == 1) {
              CalcSended();
            } else {
              showErrorDialog();
              mIsSending = false;
            }

            setActionBarProgress(false);
          }
        }

        // Runs for every answered call, whichever branch handled it.
        mRequestManager.finishRequest(call);

      }
    });
  }

  private void initOffersAgreement() {
    LangSingleton langSingleton = LangSingleton.getInstance();
    // Must run after fillCarInfo, which assigns mChbAgree. Consent always starts unchecked, while
    // marketing consent starts from the saved preference.
    mChbAgree.setChecked(false);
    mChbMarketing = (CheckBox) mRootView.findViewById(R.id.chbMarketing);
    TextView mTxtMarketing = (TextView) mRootView.findViewById(R.id.tvMarketing);

    if (langSingleton.getLang() != null) {
      // With no language loaded, the marketing text keeps its layout default.
      mTxtMarketing.setText(langSingleton.getLang().getmGdprAgreementMarketing());
    }
    mChbMarketing.setChecked(getMarketing());

    mChbMarketing.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        mChbMarketing.setChecked(mChbMarketing.isChecked());
      }
    });

    mChbMarketing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category,
            R.string.analytics_checkbox_click_action, R.string.analytics_book_car_view_label_agree_conditions_click);
      }
    });
  }

  /**
   * Reads the saved marketing agreement through the application context.
   */
  private boolean getMarketing() {
    Preferences mPref = new Preferences(getActivity().getApplicationContext());

    return mPref.getMarketingAgreement();
  }

  @Override
  public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
    runTaskCallback(new Runnable() {
      @Override
      public void run() {
        setActionBarProgress(false);

        if (call.getRequest().getClass().equals(CarLeasePaymentRequest.class)) {
          mFailedRequest.add(call.getRequest());
          showNoConnection();
        } else {
          showErrorDialog();
          mIsSending = false;
        }

        mRequestManager.finishRequest(call);
      }
    });
  }

  private void showNoConnection() {
    // Hides both the spinner and the content and shows the no-connection view, whose refresh row
    // calls refresh.
    ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
    LinearLayout llContent = (LinearLayout) mRootView.findViewById(R.id.llContent);
    View incNoConnection = mRootView.findViewById(R.id.incNoConnection);

    pbLoading.setVisibility(View.GONE);
    llContent.setVisibility(View.GONE);
    incNoConnection.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Logs the calculator screen view each time the fragment starts.
    AutoApplication.getInstance().sendView(R.string.analytics_calc_view);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Turns the action bar spinner off so it does not keep running after the screen stops while a
    // request is pending.
    setActionBarProgress(false);
  }
}
