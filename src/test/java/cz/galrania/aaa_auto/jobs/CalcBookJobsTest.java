package cz.galrania.aaa_auto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.client.ApiCalls;
import cz.galrania.aaa_auto.client.request.CarLeasePaymentRequest;
import cz.galrania.aaa_auto.client.response.CarLeasePaymentResponse;
import cz.galrania.aaa_auto.entity.CarLeaseParams;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.fragment.BookCarFragment;
import cz.galrania.aaa_auto.fragment.CalcFragment;
import cz.galrania.aaa_auto.fragment.CarDetailFragment;
import cz.galrania.aaa_auto.fragment.ConditionWebViewFragment;
import cz.galrania.aaa_auto.fragment.WebViewFragment;
import cz.galrania.aaa_auto.utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The lease calculator, the enquiry sent from it, the booking and the conditions pages on a
 * phone, from the app's start against the replacement server: search, results, a car's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CalcBookJobsTest {

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
    }

    /** Waits until a fragment of the class shows its view, and returns it. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        Ui.until(type.getSimpleName(), () -> type.isInstance(current(main)) && current(main).getView() != null);
        return type.cast(current(main));
    }

    /** Search, then the first row of the results: that car's detail. */
    static CarDetailFragment carDetail(MainActivity main) {
        Ui.until("the car count", () -> main.findViewById(R.id.tvSearchButton) != null
                && ((TextView) main.findViewById(R.id.tvSearchButton)).getText().toString().matches(".*\\d.*"));
        main.findViewById(R.id.llSearchButton).performClick();
        Ui.until("the results", () -> main.findViewById(R.id.lvSearchResult) != null
                && ((ListView) main.findViewById(R.id.lvSearchResult)).getAdapter().getCount() > 1);
        ListView results = (ListView) main.findViewById(R.id.lvSearchResult);
        results.performItemClick(results.getChildAt(0), 0, results.getItemIdAtPosition(0));
        return shown(main, CarDetailFragment.class);
    }

    static SearchResultParams car(Fragment form) {
        return (SearchResultParams) form.getArguments().getSerializable("car_detail");
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** Types into a field, which takes the focus as a tap would (the keyboard is hidden from it). */
    static void type(Fragment form, int id, String value) {
        EditText field = (EditText) form.getView().findViewById(id);
        field.requestFocus();
        shadowOf(form.getActivity()).setCurrentFocus(field);
        field.setText(value);
    }

    /** The monthly payment the server gives for the car, deposit and months, as the app shows it. */
    static String payment(SearchResultParams car, int deposit, int months) {
        CarLeaseParams params = new CarLeaseParams();
        params.setCarId(Long.parseLong(car.getCarID()));
        params.setDeposit(deposit);
        params.setPayment(months);
        CarLeasePaymentResponse answer = ApiCalls.send(new CarLeasePaymentRequest(params));
        return Util.formatPrice(answer.getCarLeasePayment().getPayment()) + " Kč";
    }

    /** Taps send; the toast it shows at once, if any, must be the one given. */
    static void send(Fragment form, String toast) {
        ShadowToast.reset();
        form.getView().findViewById(R.id.llSend).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCalculatorAsksTheServerAtEachStepOfTheSliders() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        carDetail(main.get()).getView().findViewById(R.id.llCalc).performClick();
        final CalcFragment calc = shown(main.get(), CalcFragment.class);
        SearchResultParams car = car(calc);
        final int months = car.getYear() <= 1997 ? 60 : 72;
        final String first = payment(car, 60, months);
        Ui.until("the first payment", () -> text(calc, R.id.tvPayment).equals(first));
        assertEquals(Util.formatPrice((int) (car.getLeasingPrice() * 0.6f)) + " Kč", text(calc, R.id.tvDeposit));

        ((SeekBar) calc.getView().findViewById(R.id.sbDeposit)).setProgress(2);
        final String lower = payment(car, car.getMinAdvance() + 20, months);
        Ui.until("the payment at a lower deposit", () -> text(calc, R.id.tvPayment).equals(lower));
        assertEquals(Util.formatPrice((int) (car.getLeasingPrice() * 0.2f)) + " Kč", text(calc, R.id.tvDeposit));
        LinearLayout labels = (LinearLayout) calc.getView().findViewById(R.id.llDepositNumberSelected);
        assertEquals(View.VISIBLE, labels.getChildAt(2).getVisibility());
        assertEquals(String.valueOf(car.getMinAdvance() + 20), ((TextView) labels.getChildAt(2)).getText().toString());

        ((SeekBar) calc.getView().findViewById(R.id.sbPayment)).setProgress(1);
        final String shorter = payment(car, car.getMinAdvance() + 20, car.getMinMonths() + 12);
        Ui.until("the payment over fewer months", () -> text(calc, R.id.tvPayment).equals(shorter));

        // The Czech market has the APR row and the representative example.
        assertEquals(View.VISIBLE, calc.getView().findViewById(R.id.rlRPSN).getVisibility());
        assertEquals(LangSingleton.getInstance().getLang().getRpsnValue(), text(calc, R.id.tvRPSNValue));
        assertTrue(text(calc, R.id.tvRPSNValue).matches("from \\d+\\.\\d %"));
        calc.getView().findViewById(R.id.rlExample).performClick();
        WebViewFragment page = shown(main.get(), WebViewFragment.class);
        assertEquals(main.get().getString(R.string.calc_example_url),
                shadowOf((WebView) page.getView().findViewById(R.id.wvContent)).getLastLoadedUrl());
        main.destroy();
    }

    @Test
    public void theEnquiryIsCheckedSentAgainAfterARefusalAndRemembered() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        CarDetailFragment detail = carDetail(main.get());
        detail.getView().findViewById(R.id.llCalc).performClick();
        CalcFragment calc = shown(main.get(), CalcFragment.class);
        // The first tap on send only swaps the sliders for the form.
        send(calc, null);
        assertEquals(View.VISIBLE, calc.getView().findViewById(R.id.llConentSend).getVisibility());
        assertEquals("", text(calc, R.id.etName));

        String email = "jan" + System.nanoTime() + "@example.com";
        type(calc, R.id.etName, "Jan Novak");
        type(calc, R.id.etPhone, "777123456");
        type(calc, R.id.etEmail, "jan.novak@");
        send(calc, "The e-mail is not valid.");
        type(calc, R.id.etEmail, email);
        type(calc, R.id.etPhone, "7771234");
        send(calc, "The phone number is not valid.");
        type(calc, R.id.etPhone, "777123456");
        send(calc, main.get().getString(R.string.global_toast_not_agree));

        // A blank name passes the app's checks; the server refuses it, and the user sends again.
        calc.getView().findViewById(R.id.rlAgree).performClick();
        type(calc, R.id.etName, "   ");
        send(calc, null);
        Ui.until("the refusal", () -> dialog(main.get(), "dialog_error") != null);
        dialog(main.get(), "dialog_error").dismiss();
        type(calc, R.id.etName, "Jan Novak");
        send(calc, null);
        final String thanks = main.get().getString(R.string.calc_sended);
        Ui.until("the thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        assertSame(detail, shown(main.get(), CarDetailFragment.class));

        // Not logged in, so the next form is filled in with what was sent.
        detail.getView().findViewById(R.id.llCalc).performClick();
        calc = shown(main.get(), CalcFragment.class);
        assertEquals("Jan Novak", text(calc, R.id.etName));
        assertEquals(email, text(calc, R.id.etEmail));
        assertEquals("777123456", text(calc, R.id.etPhone));
        main.destroy();
    }

    @Test
    public void aBookingNeedsEveryFieldAndIsSent() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        CarDetailFragment detail = carDetail(main.get());
        detail.getView().findViewById(R.id.llBook).performClick();
        BookCarFragment book = shown(main.get(), BookCarFragment.class);
        SearchResultParams car = car(book);
        assertEquals(main.get().getString(R.string.calc_send_header, car.getBrand() + " " + car.getModel()),
                text(book, R.id.eTxtHeader));

        type(book, R.id.etName, "Eva Svobodova");
        type(book, R.id.etEmail, "eva" + System.nanoTime() + "@example.com");
        book.getView().findViewById(R.id.rlAgree).performClick();
        send(book, main.get().getString(R.string.global_toast_fill_all) + ":Phone");
        type(book, R.id.etPhone, "+420777123456");
        send(book, null);
        final String thanks = main.get().getString(R.string.calc_sended);
        Ui.until("the thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        assertSame(detail, shown(main.get(), CarDetailFragment.class));
        main.destroy();
    }

    @Test
    public void eachFormShowsTheConditionsAndTheirPage() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        carDetail(main.get());
        String agreement = LangSingleton.getInstance().getLang().getmGdprAgreementText();
        for (int button : new int[] {R.id.llCalc, R.id.llBook}) {
            shown(main.get(), CarDetailFragment.class).getView().findViewById(button).performClick();
            Class<? extends Fragment> type = button == R.id.llCalc ? CalcFragment.class : BookCarFragment.class;
            Fragment form = shown(main.get(), type);

            DialogFragment dialog = conditions(main.get(), form);
            TextView text = (TextView) dialog.getDialog().findViewById(R.id.tvConditions);
            assertEquals(agreement, text.getText().toString());
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.until("the form again", () -> dialog(main.get(), "condtions") == null);
            assertSame(form, shown(main.get(), form.getClass()));

            conditions(main.get(), form).getDialog().findViewById(R.id.tvConditions).performClick();
            ConditionWebViewFragment page = shown(main.get(), ConditionWebViewFragment.class);
            WebView web = (WebView) page.getView().findViewById(R.id.wvContent);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(agreement));
            main.get().onBackPressed();
            assertSame(form, shown(main.get(), form.getClass()));
            main.get().onBackPressed();
        }
        main.destroy();
    }

    static DialogFragment dialog(MainActivity main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the form's conditions row; the conditions dialog it shows. */
    static DialogFragment conditions(MainActivity main, Fragment form) {
        form.getView().findViewById(R.id.rlCondition).performClick();
        Ui.until("the conditions", () -> dialog(main, "condtions") != null
                && dialog(main, "condtions").getDialog() != null);
        return dialog(main, "condtions");
    }
}
