/*
 * Robolectric tests that drive the app from a first run (StartPathTest.firstRun or firstRunLarge)
 * through search, results and a car's detail into the lease calculator, the enquiry and booking
 * forms and the conditions dialog and page. On a phone each screen is a fragment swapped into the
 * main activity's container, and shown() waits for it. On a tablet each screen is a separate
 * activity, rebuilt from the intent its predecessor fired, with forms read from its panes.
 * Expected payments are fetched from the server with the same car, deposit and months and compared
 * with what the screen shows, and bookings are confirmed against the server's log file. Every test
 * ends by destroying its main activity controller.
 */
package cz.galrania.aaa_auto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.BookCarLargeActivity;
import cz.galrania.aaa_auto.activity.CalcCarLargeActivity;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.activity.ConditionsLargeActivity;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.activity.WebviewLargeActivity;
import cz.galrania.aaa_auto.client.ApiCalls;
import cz.galrania.aaa_auto.client.request.CarLeasePaymentRequest;
import cz.galrania.aaa_auto.client.response.CarLeasePaymentResponse;
import cz.galrania.aaa_auto.entity.CarLeaseParams;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.fragment.BookCarFragment;
import cz.galrania.aaa_auto.fragment.BookCarLargeFragment;
import cz.galrania.aaa_auto.fragment.CalcFragment;
import cz.galrania.aaa_auto.fragment.CalcLargeFragment;
import cz.galrania.aaa_auto.fragment.CarDetailFragment;
import cz.galrania.aaa_auto.fragment.CarDetailLargeFragment;
import cz.galrania.aaa_auto.fragment.ConditionWebViewFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseLargeFragment;
import cz.galrania.aaa_auto.fragment.WebViewFragment;
import cz.galrania.aaa_auto.utility.Util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The lease calculator, the enquiry sent from it, the booking and the conditions pages on a
 * phone and on a tablet, from the app's start against the replacement server: search, results, a
 * car's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CalcBookJobsTest {

    /**
     * The fragment currently in the phone's main container; it can be null, or present without a
     * view yet.
     */
    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
    }

    /** Waits until a fragment of the class shows its view, and returns it. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // A fragment can sit in the manager before its view is created, so both the class and a
        // non-null view must hold before the wait ends.
        Ui.until(type.getSimpleName(), () -> type.isInstance(current(main)) && current(main).getView() != null);
        // Re-reads the container rather than keeping the value seen in the condition, so the
        // returned fragment is the one present after the wait.
        return type.cast(current(main));
    }

    /** Search, then the second row of the results (a car whose deposit runs 0-60 %): that car's detail. */
    static CarDetailFragment carDetail(MainActivity main) {
        // The form shows once its parameters are in; the count may come first.
        Ui.until("the search form", () -> main.findViewById(R.id.svSearch) != null
                && main.findViewById(R.id.svSearch).isShown()
                && ((TextView) main.findViewById(R.id.tvSearchButton)).getText().toString().matches(".*\\d.*"));
        // Starts the search; the results only exist after the server answers, hence the wait
        // below.
        main.findViewById(R.id.llSearchButton).performClick();
        // More than one row is needed because the second row (position 1) is the car the tests
        // use.
        Ui.until("the results", () -> main.findViewById(R.id.lvSearchResult) != null
                && ((ListView) main.findViewById(R.id.lvSearchResult)).getAdapter().getCount() > 1);
        // getChildAt counts rows on screen, so child 1 is position 1 only while the freshly filled
        // list sits at its top.
        ListView results = (ListView) main.findViewById(R.id.lvSearchResult);
        // The view, position and id passed together mimic a real tap, so the list's item listener
        // receives a consistent triple.
        results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
        return shown(main, CarDetailFragment.class);
    }

    /**
     * The calculator and booking fragments carry the chosen car as a serialized extra under
     * "car_detail" in their arguments.
     */
    static SearchResultParams car(Fragment form) {
        return (SearchResultParams) form.getArguments().getSerializable("car_detail");
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** Types into a field, which takes the focus as a tap would (the keyboard is hidden from it). */
    static void type(Fragment form, int id, String value) {
        // The field must be an EditText in the form's view, or the cast fails.
        EditText field = (EditText) form.getView().findViewById(id);
        field.requestFocus();
        // Besides the view's own focus, the activity is told through its shadow that this field is
        // focused, so code that asks the activity for its focused view gets this field.
        shadowOf(form.getActivity()).setCurrentFocus(field);
        // Text is set last, so any listener that fires on the change already sees the field
        // focused.
        field.setText(value);
    }

    /** The monthly payment the server gives for the car, deposit and months, as the app shows it. */
    static String payment(SearchResultParams car, int deposit, int months) {
        // Builds the same parameters the calculator sends, so the server's answer is the payment
        // the screen should show.
        CarLeaseParams params = new CarLeaseParams();
        params.setCarId(Long.parseLong(car.getCarID()));
        params.setDeposit(deposit);
        // The "payment" parameter carries the number of months, not an amount.
        params.setPayment(months);
        // A blocking call on the test thread; for example deposit 60 and 72 months gives the
        // payment expected right after the calculator opens.
        CarLeasePaymentResponse answer = ApiCalls.send(new CarLeasePaymentRequest(params));
        // Formats the payment the way the app does and appends the currency suffix, so it compares
        // as plain text with tvPayment.
        return Util.formatPrice(answer.getCarLeasePayment().getPayment()) + " Kč";
    }

    /** The deposit label highlighted under the thumb, which must show alone in its row. */
    static String depositLabel(Fragment calc) {
        // The deposit slider's progress is the index of the label that should be highlighted.
        int step = ((SeekBar) calc.getView().findViewById(R.id.sbDeposit)).getProgress();
        LinearLayout labels = (LinearLayout) calc.getView().findViewById(R.id.llDepositNumberSelected);
        for (int i = 0; i < labels.getChildCount(); i++) {
            // Every other label must be INVISIBLE, not just hidden differently: at progress 2,
            // child 2 must be VISIBLE and children 0, 1, 3 and onward INVISIBLE.
            assertEquals(i == step ? View.VISIBLE : View.INVISIBLE, labels.getChildAt(i).getVisibility());
        }
        // Returns the highlighted label's text, such as "60" for the starting deposit.
        return ((TextView) labels.getChildAt(step)).getText().toString();
    }

    /** The server's log of what it has received, beside the trust store of the run. */
    static String serverLog() throws IOException {
        // The log file is looked up as server.log in the directory of the file named by the
        // javax.net.ssl.trustStore system property, and read whole as UTF-8.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("javax.net.ssl.trustStore"))
                .resolveSibling("server.log")), "UTF-8");
    }

    /** The booking the server has received from that e-mail, as its log shows it. */
    static String booking(String email) throws IOException {
        // Scans line by line; the first booking line carrying that exact e-mail as a JSON field
        // wins, which is why the tests build a fresh e-mail from System.nanoTime.
        for (String line : serverLog().split("\n")) {
            if (line.startsWith("received book-car") && line.contains("\"email\":\"" + email + "\"")) {
                return line;
            }
        }
        // Fails the test with a message when no such line exists.
        throw new AssertionError("no booking from " + email);
    }

    /** Taps send; the toast it shows at once, if any, must be the one given. */
    static void send(Fragment form, String toast) {
        // Clears earlier toasts, so a toast from a previous step cannot pass as this click's
        // result.
        ShadowToast.reset();
        form.getView().findViewById(R.id.llSend).performClick();
        // Only toasts raised during the click itself are seen; null means none, and answers
        // arriving later from the server are awaited separately with Ui.until.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCalculatorAsksTheServerAtEachStepOfTheSliders() {
        // Each test starts its own first run, so no fragment or activity is shared between tests.
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        carDetail(main.get()).getView().findViewById(R.id.llCalc).performClick();
        final CalcFragment calc = shown(main.get(), CalcFragment.class);
        SearchResultParams car = car(calc);
        // Cars from 1997 or earlier start at 60 months, later ones at 72.
        final int months = car.getYear() <= 1997 ? 60 : 72;
        // The starting deposit is 60 %.
        final String first = payment(car, 60, months);
        Ui.until("the first payment", () -> text(calc, R.id.tvPayment).equals(first));
        // The deposit amount is the leasing price times 0.6, cut to an int: a price of 200000
        // shows as 120000 formatted plus " Kč".
        assertEquals(Util.formatPrice((int) (car.getLeasingPrice() * 0.6f)) + " Kč", text(calc, R.id.tvDeposit));
        assertEquals("60", depositLabel(calc));

        ((SeekBar) calc.getView().findViewById(R.id.sbDeposit)).setProgress(2);
        // The expected deposit for step 2 is the minimum advance plus 20; for this car, whose
        // deposit runs from 0, that is 20 %, matching the price times 0.2 checked next.
        final String lower = payment(car, car.getMinAdvance() + 20, months);
        Ui.until("the payment at a lower deposit", () -> text(calc, R.id.tvPayment).equals(lower));
        assertEquals(Util.formatPrice((int) (car.getLeasingPrice() * 0.2f)) + " Kč", text(calc, R.id.tvDeposit));
        LinearLayout labels = (LinearLayout) calc.getView().findViewById(R.id.llDepositNumberSelected);
        assertEquals(View.VISIBLE, labels.getChildAt(2).getVisibility());
        // The label under the thumb shows the same percentage the server was asked about.
        assertEquals(String.valueOf(car.getMinAdvance() + 20), ((TextView) labels.getChildAt(2)).getText().toString());

        ((SeekBar) calc.getView().findViewById(R.id.sbPayment)).setProgress(1);
        // Payment step 1 is the minimum number of months plus 12, still at the lowered deposit.
        final String shorter = payment(car, car.getMinAdvance() + 20, car.getMinMonths() + 12);
        Ui.until("the payment over fewer months", () -> text(calc, R.id.tvPayment).equals(shorter));

        // The Czech market has the APR row and the representative example.
        assertEquals(View.VISIBLE, calc.getView().findViewById(R.id.rlRPSN).getVisibility());
        // The APR value comes from the loaded language data, and the pattern that follows pins its
        // shape, such as "from 12.5 %".
        assertEquals(LangSingleton.getInstance().getLang().getRpsnValue(), text(calc, R.id.tvRPSNValue));
        assertTrue(text(calc, R.id.tvRPSNValue).matches("from \\d+\\.\\d %"));
        calc.getView().findViewById(R.id.rlExample).performClick();
        // The representative example opens as a web view fragment loading the calc_example_url
        // resource.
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
        // Here the calculator opens with its sliders, not the contact form.
        CalcFragment calc = shown(main.get(), CalcFragment.class);
        // The first tap on send only swaps the sliders for the form.
        send(calc, null);
        // The contact form is now visible and, on a first run, its name field is empty.
        assertEquals(View.VISIBLE, calc.getView().findViewById(R.id.llConentSend).getVisibility());
        assertEquals("", text(calc, R.id.etName));

        // A unique address per run, so the values remembered for the next form and any log lookup
        // belong to this run.
        String email = "jan" + System.nanoTime() + "@example.com";
        type(calc, R.id.etName, "Jan Novak");
        type(calc, R.id.etPhone, "777123456");
        // Name and phone are valid, so only the e-mail error can be shown.
        type(calc, R.id.etEmail, "jan.novak@");
        send(calc, "The e-mail is not valid.");
        type(calc, R.id.etEmail, email);
        // With the e-mail fixed, a seven-digit phone triggers the phone error.
        type(calc, R.id.etPhone, "7771234");
        send(calc, "The phone number is not valid.");
        type(calc, R.id.etPhone, "777123456");
        // With all three fields valid, the only missing step is ticking the agreement.
        send(calc, main.get().getString(R.string.global_toast_not_agree));

        // A blank name passes the app's checks; the server refuses it, and the user sends again.
        calc.getView().findViewById(R.id.rlAgree).performClick();
        type(calc, R.id.etName, "   ");
        send(calc, null);
        // The refusal arrives as a dialog fragment tagged "dialog_error" once the server answers.
        Ui.until("the refusal", () -> dialog(main.get(), "dialog_error") != null);
        dialog(main.get(), "dialog_error").dismiss();
        type(calc, R.id.etName, "Jan Novak");
        send(calc, null);
        final String thanks = main.get().getString(R.string.calc_sended);
        // The thanks toast comes asynchronously after the server accepts the enquiry.
        Ui.until("the thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        // Sending pops the calculator, leaving the very same detail fragment instance, not a
        // rebuilt one.
        assertSame(detail, shown(main.get(), CarDetailFragment.class));

        // Not logged in, so the next form is filled in with what was sent.
        detail.getView().findViewById(R.id.llCalc).performClick();
        calc = shown(main.get(), CalcFragment.class);
        assertEquals("Jan Novak", text(calc, R.id.etName));
        assertEquals(email, text(calc, R.id.etEmail));
        assertEquals("777123456", text(calc, R.id.etPhone));

        // Sent as it is filled in, with no field focused.
        send(calc, null);
        calc.getView().findViewById(R.id.rlAgree).performClick();
        // Clears the activity's focus, so the send runs with no field focused.
        shadowOf(main.get()).setCurrentFocus(null);
        send(calc, null);
        Ui.until("the second thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        main.destroy();
    }

    @Test
    public void aBookingOpensAndNamesNoFieldWithoutALanguage() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        // Removes the loaded language data before the booking opens; with no language the
        // missing-field toast names no field.
        LangSingleton.getInstance().setLang(null);
        carDetail(main.get()).getView().findViewById(R.id.llBook).performClick();
        BookCarFragment book = shown(main.get(), BookCarFragment.class);
        // The toast is the bare fill-all text, with no ":Phone"-style suffix as when a language is
        // loaded.
        send(book, main.get().getString(R.string.global_toast_fill_all));
        main.destroy();
    }

    @Test
    public void aBookingNeedsEveryFieldAndIsSent() throws IOException {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        CarDetailFragment detail = carDetail(main.get());
        detail.getView().findViewById(R.id.llBook).performClick();
        BookCarFragment book = shown(main.get(), BookCarFragment.class);
        SearchResultParams car = car(book);
        // The header is the calc_send_header string filled with brand and model.
        assertEquals(main.get().getString(R.string.calc_send_header, car.getBrand() + " " + car.getModel()),
                text(book, R.id.eTxtHeader));

        // The marketing box starts as the server's search parameters set it: unticked, so 0 is sent.
        assertFalse(((CheckBox) book.getView().findViewById(R.id.chbMarketing)).isChecked());
        type(book, R.id.etName, "Eva Svobodova");
        String email = "eva" + System.nanoTime() + "@example.com";
        type(book, R.id.etEmail, email);
        book.getView().findViewById(R.id.rlAgree).performClick();
        // Only the phone is missing, so the fill-all text is followed by ":Phone".
        send(book, main.get().getString(R.string.global_toast_fill_all) + ":Phone");
        type(book, R.id.etPhone, "+420777123456");
        // All fields now filled, so no toast shows during the click.
        send(book, null);
        final String thanks = main.get().getString(R.string.calc_sended);
        Ui.until("the thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        // The unticked marketing box reaches the server as 0 in the booking's JSON.
        assertTrue(booking(email).contains("\"marketing_agree\":0"));
        assertSame(detail, shown(main.get(), CarDetailFragment.class));
        main.destroy();
    }

    @Test
    public void eachFormShowsTheConditionsAndTheirPage() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        carDetail(main.get());
        // Both phone forms show this same agreement text in their conditions dialog.
        String agreement = LangSingleton.getInstance().getLang().getmGdprAgreementText();
        for (int button : new int[] {R.id.llCalc, R.id.llBook}) {
            shown(main.get(), CarDetailFragment.class).getView().findViewById(button).performClick();
            // The calculator and booking buttons open different fragment classes, chosen per loop
            // round.
            Class<? extends Fragment> type = button == R.id.llCalc ? CalcFragment.class : BookCarFragment.class;
            Fragment form = shown(main.get(), type);

            DialogFragment dialog = conditions(main.get(), form);
            TextView text = (TextView) dialog.getDialog().findViewById(R.id.tvConditions);
            assertEquals(agreement, text.getText().toString());
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.until("the form again", () -> dialog(main.get(), "condtions") == null);
            assertSame(form, shown(main.get(), form.getClass()));

            // Tapping the dialog's text opens the conditions as a page rather than closing the
            // dialog.
            conditions(main.get(), form).getDialog().findViewById(R.id.tvConditions).performClick();
            ConditionWebViewFragment page = shown(main.get(), ConditionWebViewFragment.class);
            WebView web = (WebView) page.getView().findViewById(R.id.wvContent);
            // The page loads the agreement as data with a base URL, so its HTML must contain the
            // agreement text.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(agreement));
            // The first back returns to the same form instance.
            main.get().onBackPressed();
            assertSame(form, shown(main.get(), form.getClass()));
            // The second back returns to the detail, which the next loop round needs to find.
            main.get().onBackPressed();
        }
        main.destroy();
    }

    /**
     * Null when no fragment holds the tag.
     */
    static DialogFragment dialog(FragmentActivity main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the form's conditions row; the conditions dialog it shows. */
    static DialogFragment conditions(FragmentActivity main, Fragment form) {
        form.getView().findViewById(R.id.rlCondition).performClick();
        // The fragment is added before its dialog is created, so both must be present before
        // returning.
        Ui.until("the conditions", () -> dialog(main, "condtions") != null
                && dialog(main, "condtions").getDialog() != null);
        return dialog(main, "condtions");
    }

    /** Search on a tablet: the results start with the first car's detail beside them. */
    static CarDetailLargeFragment carDetailLarge(MainLargeActivity main) {
        // The form shows once its parameters are in; the count may come first.
        Ui.until("the search form", () -> main.findViewById(R.id.svSearch) != null
                && main.findViewById(R.id.svSearch).isShown()
                && ((TextView) main.findViewById(R.id.tvSearchButton)).getText().toString().matches(".*\\d.*"));
        // On a tablet the search starts a separate list-and-detail activity instead of swapping
        // fragments.
        main.findViewById(R.id.llSearchButton).performClick();
        // The list activity is rebuilt from the intent the main activity fired, and driven to the
        // resumed state.
        FragmentActivity list = started(main, CarListDetailLargeActivity.class);
        // The detail pane starts with the first car, but only after the pane holds the detail
        // class and its view exists.
        Ui.until("the detail", () -> pane(list, R.id.activity_second_fragment) instanceof CarDetailLargeFragment
                && pane(list, R.id.activity_second_fragment).getView() != null);
        return (CarDetailLargeFragment) pane(list, R.id.activity_second_fragment);
    }

    static Fragment pane(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    /** The activity of the type that the given one has just started, set up. */
    static <A extends Activity> A started(Activity from, Class<A> type) {
        // The intent the given activity fired for that class, taken through StartPathTest.
        Intent intent = StartPathTest.next(from, type);
        // setup() runs the activity through create, start, resume and becoming visible, so its
        // views and fragments exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the detail's calculator or booking button; the screen it starts. */
    static <A extends FragmentActivity> A open(CarDetailLargeFragment detail, int button, Class<A> type) {
        detail.getView().findViewById(button).performClick();
        // The started activity is built from the intent the detail's own activity fired.
        return started(detail.getActivity(), type);
    }

    /**
     * Tablet screens receive the car as an intent extra under "car_detail" instead of fragment
     * arguments.
     */
    static SearchResultParams car(Activity screen) {
        return (SearchResultParams) screen.getIntent().getSerializableExtra("car_detail");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletCalculatorAsksTheServerAtEachStepOfTheSliders() {
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        // The second car, whose deposit runs 0-60 %.
        final CarDetailLargeFragment first = carDetailLarge(main.get());
        final FragmentActivity list = first.getActivity();
        ((ListView) list.findViewById(R.id.lvSearchResult)).performItemClick(null, 1, 1);
        // The wait ends only when the pane has been replaced by a fragment other than the first
        // car's and that fragment has a view.
        Ui.until("the second car", () -> pane(list, R.id.activity_second_fragment) != first
                && pane(list, R.id.activity_second_fragment).getView() != null);
        CarDetailLargeFragment detail = (CarDetailLargeFragment) pane(list, R.id.activity_second_fragment);
        CalcCarLargeActivity screen = open(detail, R.id.llCalc, CalcCarLargeActivity.class);
        // The calculator lives in the frCalcLarge pane of the calculator activity.
        final CalcLargeFragment calc = (CalcLargeFragment) pane(screen, R.id.frCalcLarge);
        SearchResultParams car = car(screen);
        // Same start as the phone: 60 % deposit and 60 or 72 months by the car's year.
        final String start = payment(car, 60, car.getYear() <= 1997 ? 60 : 72);
        Ui.until("the first payment", () -> text(calc, R.id.tvPayment).equals(start));
        assertEquals(Util.formatPrice((int) (car.getLeasingPrice() * 0.6f)) + " Kč", text(calc, R.id.tvDeposit));
        assertEquals("60", depositLabel(calc));

        ((SeekBar) calc.getView().findViewById(R.id.sbDeposit)).setProgress(2);
        ((SeekBar) calc.getView().findViewById(R.id.sbPayment)).setProgress(1);
        // Both sliders are moved before the wait, so only the payment for both new steps together
        // is checked.
        final String chosen = payment(car, car.getMinAdvance() + 20, car.getMinMonths() + 12);
        Ui.until("the payment for the labels chosen", () -> text(calc, R.id.tvPayment).equals(chosen));
        assertEquals(Util.formatPrice((int) (car.getLeasingPrice() * 0.2f)) + " Kč", text(calc, R.id.tvDeposit));
        LinearLayout labels = (LinearLayout) calc.getView().findViewById(R.id.llDepositNumberSelected);
        assertEquals(View.VISIBLE, labels.getChildAt(2).getVisibility());
        assertEquals(String.valueOf(car.getMinAdvance() + 20), ((TextView) labels.getChildAt(2)).getText().toString());

        assertEquals(View.VISIBLE, calc.getView().findViewById(R.id.rlRPSN).getVisibility());
        assertEquals(LangSingleton.getInstance().getLang().getRpsnValue(), text(calc, R.id.tvRPSNValue));
        calc.getView().findViewById(R.id.rlExample).performClick();
        // On a tablet the representative example is its own activity, built from the intent the
        // calculator screen fired.
        WebviewLargeActivity example = started(screen, WebviewLargeActivity.class);
        WebView web = (WebView) example.findViewById(R.id.wvContent);
        assertEquals(screen.getString(R.string.calc_example_url), shadowOf(web).getLastLoadedUrl());
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletEnquiryIsCheckedSentAgainAfterARefusalAndRemembered() {
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        CarDetailLargeFragment detail = carDetailLarge(main.get());
        CalcCarLargeActivity screen = open(detail, R.id.llCalc, CalcCarLargeActivity.class);
        // The contact form sits in its own pane beside the calculator, so no first tap is needed
        // to reveal it.
        Fragment form = pane(screen, R.id.frCalcContactsLarge);
        String email = "eva" + System.nanoTime() + "@example.com";
        type(form, R.id.etName, "Eva Svobodova");
        type(form, R.id.etPhone, "777123456");
        type(form, R.id.etEmail, "eva.svobodova@");
        send(form, "The e-mail is not valid.");
        type(form, R.id.etEmail, email);
        // Once the e-mail is valid, the missing agreement is the next check to fail.
        send(form, screen.getString(R.string.global_toast_not_agree));

        // A blank name passes the app's checks; the server refuses it, and the user sends again.
        form.getView().findViewById(R.id.rlAgree).performClick();
        type(form, R.id.etName, "   ");
        send(form, null);
        Ui.until("the refusal", () -> dialog(screen, "dialog_error") != null);
        dialog(screen, "dialog_error").dismiss();
        type(form, R.id.etName, "Eva Svobodova");
        send(form, null);
        final String thanks = screen.getString(R.string.calc_sended);
        Ui.until("the thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        // After the thanks, the calculator activity finishes itself.
        assertTrue(screen.isFinishing());

        // Not logged in, so the next form is filled in with what was sent.
        form = pane(open(detail, R.id.llCalc, CalcCarLargeActivity.class), R.id.frCalcContactsLarge);
        assertEquals("Eva Svobodova", text(form, R.id.etName));
        assertEquals(email, text(form, R.id.etEmail));
        assertEquals("777123456", text(form, R.id.etPhone));
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletBookingNeedsEveryFieldAndIsSent() throws IOException {
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        BookCarLargeActivity screen = open(carDetailLarge(main.get()), R.id.llBook, BookCarLargeActivity.class);
        SearchResultParams car = car(screen);
        // The car's summary beside the form names it in the title.
        assertEquals(car.getBrand() + " " + car.getModel(), screen.getSupportActionBar().getTitle().toString());
        BookCarLargeFragment form = (BookCarLargeFragment) pane(screen, R.id.frBookCarLarge);
        assertEquals(screen.getString(R.string.calc_send_header, car.getBrand() + " " + car.getModel()),
                text(form, R.id.eTxtHeader));

        assertFalse(((CheckBox) form.getView().findViewById(R.id.chbMarketing)).isChecked());
        type(form, R.id.etName, "Jan Novak");
        String email = "jan" + System.nanoTime() + "@example.com";
        type(form, R.id.etEmail, email);
        form.getView().findViewById(R.id.rlAgree).performClick();
        send(form, screen.getString(R.string.global_toast_fill_all) + ":Phone");
        type(form, R.id.etPhone, "+420777123456");
        send(form, null);
        final String thanks = screen.getString(R.string.calc_sended);
        Ui.until("the thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        // The booking activity finishes after the thanks.
        assertTrue(screen.isFinishing());
        assertTrue(booking(email).contains("\"marketing_agree\":0"));
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void eachTabletFormShowsTheConditionsAndTheirPage() {
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        CarDetailLargeFragment detail = carDetailLarge(main.get());
        // The tablet forms' dialogs show the global_conditions_text resource instead of the
        // agreement text.
        String conditions = main.get().getString(R.string.global_conditions_text);
        for (int button : new int[] {R.id.llCalc, R.id.llBook}) {
            Class<? extends FragmentActivity> type = button == R.id.llCalc ? CalcCarLargeActivity.class
                    : BookCarLargeActivity.class;
            FragmentActivity screen = open(detail, button, type);
            // The contact form's pane differs between the calculator and booking screens.
            Fragment form = pane(screen, button == R.id.llCalc ? R.id.frCalcContactsLarge : R.id.frBookCarLarge);

            DialogFragment dialog = conditions(screen, form);
            TextView text = (TextView) dialog.getDialog().findViewById(R.id.tvConditions);
            assertEquals(conditions, text.getText().toString());
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.until("the form again", () -> dialog(screen, "condtions") == null);
            // Closing the dialog leaves the same form in its pane and the screen open.
            assertSame(form, pane(screen, form.getId()));
            assertFalse(screen.isFinishing());

            text = (TextView) conditions(screen, form).getDialog().findViewById(R.id.tvConditions);
            // The conditions text holds a clickable link; its first span is tapped directly, since
            // a click on the text view does not activate spans.
            ClickableSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0];
            link.onClick(text);
            // The link starts the conditions activity, which must show the agreement.
            assertConditionsPage(started(screen, ConditionsLargeActivity.class));
        }

        // Sell your car (drawer row 2) has the other conditions dialog, with the agreement text.
        ListView drawer = (ListView) main.get().findViewById(R.id.drawer_list);
        // Row 2 of the drawer opens the car purchase screen in the main activity.
        drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
        // The wait also needs the search form shown, alongside the purchase fragment and its view.
        Ui.until("sell your car", () -> pane(main.get(), R.id.activity_main_fragment) instanceof NewRepurchaseLargeFragment
                && pane(main.get(), R.id.activity_main_fragment).getView() != null
                && main.get().findViewById(R.id.svSearch).isShown());
        // This dialog shows the agreement text, not global_conditions_text.
        DialogFragment dialog = conditions(main.get(), pane(main.get(), R.id.activity_main_fragment));
        TextView text = (TextView) dialog.getDialog().findViewById(R.id.tvConditions);
        assertEquals(LangSingleton.getInstance().getLang().getmGdprAgreementText(), text.getText().toString());
        // Here a tap on the text view itself, not on a span, starts the conditions page.
        text.performClick();
        assertConditionsPage(started(main.get(), ConditionsLargeActivity.class));
        main.destroy();
    }

    static void assertConditionsPage(FragmentActivity page) {
        // Waits for the web view, which exists only once the page's content view is set.
        Ui.until("the conditions page", () -> page.findViewById(R.id.wvContent) != null);
        WebView web = (WebView) page.findViewById(R.id.wvContent);
        String agreement = LangSingleton.getInstance().getLang().getmGdprAgreementText();
        // The agreement text is loaded as data with a base URL, so the check looks for it inside
        // the loaded HTML.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(agreement));
    }
}
