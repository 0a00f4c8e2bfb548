/*
 * Drives the app's search jobs end to end in Robolectric, beginning from StartPathTest's first run
 * against the replacement server. Static helpers act as a person would (click, pick, drag, menu,
 * back), and each one idles the main looper so the work it posts is done before the test looks.
 * After each choice, count waits for the server's answer on the Search button. Network conditions
 * are changed by replacing the JVM's default ProxySelector, and every test puts the old one back
 * in a finally block. restart imitates a new process by clearing the static screens and the
 * language and then running the launcher again. On a tablet, results appear in a separate
 * CarListDetailLargeActivity that the tests build from the intent the main screen started for a
 * result.
 */
package cz.galrania.aaa_auto.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.StartActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.request.ParametricCountRequest;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.entity.HistorySearch;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SavedSearch;
import cz.galrania.aaa_auto.fragment.CarDetailFragment;
import cz.galrania.aaa_auto.fragment.CarDetailLargeFragment;
import cz.galrania.aaa_auto.fragment.SearchFragment;
import cz.galrania.aaa_auto.fragment.SearchLargeFragment;
import cz.galrania.aaa_auto.fragment.WhyAAALargeFragment;
import cz.galrania.aaa_auto.utility.Preferences;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The car search jobs on a phone and on a tablet, from the app's first start against the
 * replacement server: the search form (on a tablet with its segment tiles), the results, saved
 * searches and history, and the rate-the-app prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchJobsTest {

    /** Without a network no host name resolves; here every connection goes through an unknown one. */
    static final ProxySelector NO_NETWORK = new ProxySelector() {
        // Every URI gets the same HTTP proxy, whose host is under the reserved .invalid domain and
        // is left unresolved, so each connection fails as it would with no network at all.
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)));
        }

        // Failed connections are expected here, so nothing is recorded.
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    /** The network, where the first count request is answered a second late; counts those asked. */
    static ProxySelector firstCountLate(final ProxySelector network, final AtomicInteger asked) {
        // Only the choice of proxy is delayed; the connection itself still uses whatever the
        // wrapped selector returns.
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Because of the short-circuit, only count requests increment asked. Only the one
                // that makes it 1 sleeps, and it does so on its own request thread before
                // connecting, so its answer arrives at least a second after it was sent.
                if (uri.toString().endsWith("/search/parametric-count") && asked.incrementAndGet() == 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep fails the test instead of letting the late answer
                        // come early.
                        throw new AssertionError(e);
                    }
                }
                // The delayed request, like all others, then takes the wrapped selector's proxies.
                return network.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                network.connectFailed(uri, address, e);
            }
        };
    }

    /** The first start, up to the search form with the count of all cars. */
    ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        // 34 is the all-cars count, so this returns only once the first start's form has loaded.
        count(main.get(), 34);
        return main;
    }

    /** The same on a tablet. */
    ActivityController<MainLargeActivity> startLarge() {
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        count(main.get(), 34);
        return main;
    }

    /**
     * A later start in a new process (the search screens are static singletons, which a new
     * process drops), from the launcher straight to the main screen of the given type.
     */
    static <M extends Activity> ActivityController<M> restart(Class<M> type) throws Exception {
        // Both classes are cleared whichever type is restarted, so a phone or tablet restart gets
        // a new search screen instead of the one built before.
        for (Class<?> screen : new Class<?>[] {SearchFragment.class, SearchLargeFragment.class}) {
            Field instance = screen.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The language and the application's state are reset as they would be in a fresh process,
        // so the start loads them again.
        LangSingleton.getInstance().setLang(null);
        AutoApplication.getInstance().onCreate();
        // The launcher runs fully, and the main screen is built from the intent that
        // StartPathTest.next takes from it for the given type.
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        return Robolectric.buildActivity(type, StartPathTest.next(launcher, type)).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs everything queued on the main looper, including posted clicks and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        // The tests call click only on views that exist; a wrong id fails here with a
        // NullPointerException.
        a.findViewById(id).performClick();
        idle();
    }

    static void back(MainActivity a) {
        // Idling afterwards lets the back stack pop before the next lookup.
        a.onBackPressed();
        idle();
    }

    /** Taps a menu item of the screen shown (on a tablet's results screen, of its list). */
    static void menu(FragmentActivity a, int item) {
        // Idling first means a transaction that is still pending cannot leave the previous screen
        // in the container.
        idle();
        // The tablet results activity keeps its list in the first pane, and every other activity
        // keeps its screen in the main container.
        Fragment screen = a.getSupportFragmentManager().findFragmentById(a instanceof CarListDetailLargeActivity
                ? R.id.activity_first_fragment : R.id.activity_main_fragment);
        // The menu item is handed straight to the fragment with only its id, and the menu is never
        // inflated.
        screen.onOptionsItemSelected(new RoboMenuItem(item));
        idle();
    }

    /** Waits for the server's count on the Search button. */
    static void count(final Activity a, int n) {
        // The trailing space stops a shorter number from matching a longer one. For n = 3, "Search
        // 34 cars" does not start with "Search 3 ", so the wait goes on until the count really is
        // 3.
        Ui.until("the count " + n, () -> a.findViewById(R.id.tvSearchButton) != null
                && text(a, R.id.tvSearchButton).startsWith("Search " + n + " "));
    }

    /** Opens a picker and taps its row which; gives the rows it offered. */
    static List<String> pick(FragmentActivity a, int picker, int which) {
        click(a, picker);
        // The click idled the looper, so the picker is already shown under the tag "items"; if the
        // click opened nothing, this is null.
        ItemsDialogFragment dialog = (ItemsDialogFragment) a.getSupportFragmentManager().findFragmentByTag("items");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        List<String> items = new ArrayList<>();
        // The rows are read from the dialog's own list in the order shown, with row 0 being
        // "Doesn't matter" where a picker offers it.
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i).toString());
        }
        // The click is given a null view, so the listener acts on the position alone; the rows
        // were read before this because the click closes the dialog.
        list.performItemClick(null, which, which);
        idle();
        return items;
    }

    /** Drags a thumb of a seek bar spanning 0..max from one position to another. */
    static void drag(Activity a, int bar, int from, int to, int max) {
        // The bar's first child is the view that takes the touches.
        View view = ((LinearLayout) a.findViewById(bar)).getChildAt(0);
        // r is 12dp in pixels, an inset at each end of the track; width is the track between them.
        float r = 12 * view.getResources().getDisplayMetrics().density;
        float width = view.getWidth() - 2 * r;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // With density 1 and a view 324 px wide, r is 12 and width is 300. A drag from 9 to 4
            // of 9 goes down at x = 12 + 300·9/9 = 312 and moves and lifts at 12 + 300·4/9 ≈
            // 145.3.
            float x = r + width * (i == 0 ? from : to) / max;
            // Down falls at from, while move and up fall at to, at times t, t+1 and t+2, all
            // halfway down the view.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], x, view.getHeight() / 2f, 0));
        }
    }

    /** The rows of a list as drawn: an entry as its title, a banner as "banner". */
    static List<String> rows(ListView list, int title) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built for each position, including those off screen, so the whole
            // list is read and not just the visible part.
            View row = list.getAdapter().getView(i, null, list);
            // A banner row is recognised by its visible banner image, and any other row by its
            // title view.
            rows.add(row.findViewById(R.id.ivBanner).getVisibility() == View.VISIBLE
                    ? "banner" : ((TextView) row.findViewById(title)).getText().toString());
        }
        return rows;
    }

    /** Waits for the results list to hold this many rows; gives the cars and banners drawn. */
    static List<String> results(final Activity a, final int rows) {
        // The count includes banners, so a page of ten cars is 12 rows.
        Ui.until(rows + " result rows", () -> a.findViewById(R.id.lvSearchResult) != null
                && ((ListView) a.findViewById(R.id.lvSearchResult)).getAdapter().getCount() == rows);
        return rows((ListView) a.findViewById(R.id.lvSearchResult), R.id.tvName);
    }

    @Test
    public void theSearchFormCountsEachChoiceOnTheServer() throws Exception {
        ActivityController<MainActivity> main = start();
        MainActivity a = main.get();
        click(a, R.id.rlModel);
        // A model asked for before a brand gets only a toast, and no picker opens.
        assertEquals("Select a make first.", ShadowToast.getTextOfLatestToast());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("items"));
        // Row 1 is Skoda, because row 0 clears the choice.
        assertEquals(asList("Doesn't matter", "Skoda", "Volkswagen", "Ford", "Toyota", "BMW", "Hyundai"),
                pick(a, R.id.rlBrand, 1));
        count(a, 9);
        // without a model, the body types of all the brand's models
        assertEquals(asList("Doesn't matter", "Hatchback", "Estate", "Sedan", "SUV"), pick(a, R.id.rlCoachwork, 4));
        // Row 4, SUV, is chosen while no model is set, which leaves one car.
        count(a, 1);
        assertEquals(asList("Doesn't matter", "Fabia", "Octavia", "Superb", "Kodiaq"), pick(a, R.id.rlModel, 2));
        count(a, 3);
        // Once Octavia is chosen, the body-type picker offers only that model's types.
        assertEquals(asList("Doesn't matter", "Sedan", "Estate"), pick(a, R.id.rlCoachwork, 2));
        count(a, 1);
        assertEquals("Search 1 car", text(a, R.id.tvSearchButton));
        assertEquals("Skoda Octavia Estate", text(a, R.id.tvBrand) + " " + text(a, R.id.tvModel) + " " + text(a, R.id.tvCoachwork));

        // Clearing brings the count back to all 34 cars.
        menu(a, R.id.action_clear);
        count(a, 34);
        assertEquals("Any brand Any model", text(a, R.id.tvBrand) + " " + text(a, R.id.tvModel));
        // diesel, automatic, up to 150 000 km, 1 601 - 2 000 ccm, black, 91 - 130 kW
        int[][] picks = {{R.id.rlFuel, 2, 16}, {R.id.rlGearbox, 2, 8}, {R.id.rlMileage, 4, 6},
                {R.id.rlDisplacement, 3, 5}, {R.id.rlColor, 2, 2}, {R.id.rlPerformance, 3, 0}};
        // Each triple is picker, row and the expected count after it; the choices add up, so the
        // counts run 16, 8, 6, 5, 2 and 0.
        for (int[] p : picks) {
            pick(a, p[0], p[1]);
            count(a, p[2]);
        }
        assertEquals("Diesel Automatic Black", text(a, R.id.tvFuel) + " " + text(a, R.id.tvGearbox) + " " + text(a, R.id.tvColor));

        menu(a, R.id.action_clear);
        count(a, 34);
        // The upper price thumb goes from step 9 of 9 down to step 4, which leaves 9 cars.
        drag(a, R.id.llPriceBar, 9, 4, 9);
        count(a, 9);
        // Two quick changes of the year bar, the first one's count held back: the count shown at
        // the end is the one for the years on screen.
        ProxySelector network = ProxySelector.getDefault();
        AtomicInteger asked = new AtomicInteger();
        // From here on, the first count request is held back for a second.
        ProxySelector.setDefault(firstCountLate(network, asked));
        try {
            drag(a, R.id.llYearBar, 0, 4, 11);
            // The second drag waits until the first count has been asked, so both requests really
            // do overlap.
            Ui.until("the first count asked", () -> asked.get() == 1);
            drag(a, R.id.llYearBar, 4, 7, 11);
            // The form's private RequestManager is read so the test can wait until no
            // ParametricCountRequest is still running, the late one included.
            Field field = SearchFragment.class.getDeclaredField("mRequestManager");
            field.setAccessible(true);
            Fragment form = a.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
            RequestManager calls = (RequestManager) field.get(form);
            Ui.until("every count answered", () -> !calls.hasRunningRequest(ParametricCountRequest.class));
        } finally {
            // The network is restored even when a wait fails, so later tests do not inherit the
            // delay.
            ProxySelector.setDefault(network);
        }
        // 3 is the count for the years at step 7 of 11; the late answer for step 4 must not be
        // what stays on the button.
        count(a, 3);
        assertEquals("Doesn't matter - 200 000 Kč 2016 - 2024", text(a, R.id.tvPrice) + " " + text(a, R.id.tvYear));

        click(a, R.id.llFullSearchButton);
        // The extra options are hidden until the full-search button is tapped.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFullSearch).getVisibility());
        menu(a, R.id.action_clear);
        count(a, 34);
        assertEquals("Doesn't matter - 1 000 000+ Kč", text(a, R.id.tvPrice));
        // On the phone the checkbox options are tapped through their rows; 4x4 alone leaves 8, and
        // adding leather seats leaves 5.
        click(a, R.id.rl4x4);
        count(a, 8);
        click(a, R.id.rlLeatherSeats);
        count(a, 5);
        menu(a, R.id.action_clear);
        count(a, 34);
        // Clearing also unticks the checkboxes, not only the pickers.
        assertFalse(((CheckBox) a.findViewById(R.id.chb4x4)).isChecked());
        main.destroy();
    }

    @Test
    public void aStartWithoutNetworkOffersRefresh() throws Exception {
        // A first start with the network lets the offline start below be a later start.
        start().destroy();
        startWithoutNetworkThenRefresh(MainActivity.class);
    }

    /** A later start without network shows the offline panel; Refresh loads the form. */
    static void startWithoutNetworkThenRefresh(Class<? extends FragmentActivity> type) throws Exception {
        ProxySelector network = ProxySelector.getDefault();
        // The network is off only while the restart runs and the offline panel is waited for.
        ProxySelector.setDefault(NO_NETWORK);
        final FragmentActivity a;
        ActivityController<? extends FragmentActivity> main;
        try {
            main = restart(type);
            a = main.get();
            Ui.until("the offline panel", () -> a.findViewById(R.id.incNoConnection).getVisibility() == View.VISIBLE);
        } finally {
            // It is restored before Refresh, so the refresh can reach the server.
            ProxySelector.setDefault(network);
        }
        assertEquals(View.GONE, a.findViewById(R.id.svSearch).getVisibility());
        click(a, R.id.llRefresh);
        Ui.until("the search form", () -> a.findViewById(R.id.svSearch).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.incNoConnection).getVisibility());
        // Row 6 is Hyundai, and its count is 4.
        assertEquals("Hyundai", pick(a, R.id.rlBrand, 6).get(6));
        count(a, 4);
        main.destroy();
    }

    @Test
    public void searchResultsPageSortOpenACarAndAreRecorded() throws Exception {
        ActivityController<MainActivity> main = start();
        final MainActivity a = main.get();
        // Row 3 is Ford; with fuel row 5 added, the count falls to 0.
        pick(a, R.id.rlBrand, 3);
        pick(a, R.id.rlFuel, 5);
        count(a, 0);
        click(a, R.id.llSearchButton);
        // A search with no cars shows the no-cars panel and hides the results.
        Ui.until("no cars", () -> a.findViewById(R.id.llNoCars).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.llResults).getVisibility());
        back(a);
        menu(a, R.id.action_clear);
        count(a, 34);

        // ten cars a page, banners at rows 2 and 8 of every twelve, pages until all 34 are shown
        click(a, R.id.llSearchButton);
        // The first page holds 10 cars and 2 banners, at rows 2 and 8.
        assertEquals("banner", results(a, 12).get(8));
        final ListView list = (ListView) a.findViewById(R.id.lvSearchResult);
        // Scrolling to the last row loads the next page. After 36 rows (30 cars and 6 banners),
        // the last 4 cars take rows 36, 37, 39 and 40 around the banner at row 38, which makes 41.
        // A further scroll loads nothing, so the count stays at 41.
        for (int rows : new int[] {24, 36, 41, 41}) {
            list.setSelection(list.getCount() - 1);
            results(a, rows);
        }

        list.setSelection(0);
        // Sort row 3 is "Lowest price".
        click(a, R.id.rlSortButton);
        ((ListView) a.findViewById(R.id.lvSort)).performItemClick(null, 3, 3);
        assertEquals("Lowest price", text(a, R.id.tvSortText));
        Ui.until("the cheapest first", () -> rows(list, R.id.tvName).get(0).equals("Skoda Octavia"));
        assertEquals("Toyota Yaris", rows(list, R.id.tvName).get(1));
        // Row 1 is the second-cheapest car, and the phone opens its detail in place of the
        // results.
        list.performItemClick(null, 1, 1);
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment) instanceof CarDetailFragment);
        assertEquals("Toyota Yaris", a.getSupportActionBar().getTitle());
        back(a);

        menu(a, R.id.action_save);
        assertEquals("Search saved", ShadowToast.getTextOfLatestToast());
        // Only the current search is saved.
        assertEquals(1, new Select().from(SavedSearch.class).execute().size());
        // eleven searches in all: the first, with Ford, is no longer in the history
        for (int i = 0; i < 9; i++) {
            back(a);
            click(a, R.id.llSearchButton);
        }
        List<HistorySearch> history = new Select().from(HistorySearch.class).execute();
        // The Ford search with no cars, the all-cars search and nine more make eleven, and the
        // history keeps ten. Every entry left has no brand, which shows it was the Ford one that
        // went.
        assertEquals(10, history.size());
        for (HistorySearch search : history) {
            assertNull(search.getBrand());
        }
        main.destroy();
    }

    @Test
    public void savedSearchesAndHistoryRunTheirSearchAgain() throws Exception {
        ActivityController<MainActivity> main = start();
        final MainActivity a = main.get();
        // Skoda (row 1) and Ford (row 3) are each searched, saved, and left by going back.
        for (int brand : new int[] {1, 3}) {
            pick(a, R.id.rlBrand, brand);
            click(a, R.id.llSearchButton);
            menu(a, R.id.action_save);
            back(a);
        }
        menu(a, R.id.action_saved);
        ListView saved = (ListView) a.findViewById(R.id.lvSearch);
        // The newest saved search comes first.
        assertEquals(asList("Ford", "Skoda"), rows(saved, R.id.tvTitle));
        saved.performItemClick(null, 1, 1);
        // Skoda's 9 cars fill 11 rows, because banners sit at rows 2 and 8.
        assertEquals(asList("Skoda Fabia", "Skoda Fabia", "banner"), results(a, 11).subList(0, 3));
        back(a);

        a.getSupportActionBar().getTabAt(1).select();
        idle();
        ListView history = (ListView) a.findViewById(R.id.lvHistory);
        // The history lists the saved Skoda search just run, then Ford, then a banner at row 2,
        // then the first Skoda search.
        assertEquals(asList("Skoda", "Ford", "banner", "Skoda"), rows(history, R.id.tvTitle));
        history.performItemClick(null, 1, 1);
        assertEquals("Ford Focus", results(a, 7).get(0));
        // Still three entries: running a history entry adds no row.
        assertEquals(3, new Select().from(HistorySearch.class).execute().size());
        back(a);

        a.getSupportActionBar().getTabAt(0).select();
        idle();
        saved = (ListView) a.findViewById(R.id.lvSearch);
        // A long press on row 1, Skoda, starts a selection, and closing that selection deletes
        // what it holds.
        saved.getOnItemLongClickListener().onItemLongClick(saved, null, 1, 1);
        click(a, android.support.v7.appcompat.R.id.action_mode_close_button);
        assertEquals("Delete", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Ford"), rows(saved, R.id.tvTitle));
        List<SavedSearch> left = new Select().from(SavedSearch.class).execute();
        assertEquals(1, left.size());
        // The one saved search left is Ford.
        assertEquals("Ford", left.get(0).getBrand().getTitle());
        main.destroy();
    }

    /** The rate prompt on the screen shown, or null. */
    static DialogFragment rate(FragmentActivity a) {
        // Idling lets the prompt shown at start be found by its tag "rate".
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("rate");
    }

    static void answer(FragmentActivity a, int button) {
        ((AlertDialog) rate(a).getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Opens the app again so many times, each in a new process, which creates the search screen
     * anew; none but the last opening asks for a rating.
     */
    @SuppressWarnings("unchecked")
    static <M extends FragmentActivity> ActivityController<M> reopen(ActivityController<M> main, int times)
            throws Exception {
        // Each opening but the last is checked for no prompt before it is destroyed, and the new
        // one is restarted with the same activity class.
        for (int i = 0; i < times; i++) {
            assertNull(rate(main.get()));
            main.destroy();
            main = restart((Class<M>) main.get().getClass());
        }
        return main;
    }

    @Test
    public void everyFifthOpeningAsksForARatingUntilAnswered() throws Exception {
        // The first start is opening 1, so four reopens bring the fifth.
        ActivityController<MainActivity> main = reopen(start(), 4);
        AlertDialog prompt = (AlertDialog) rate(main.get()).getDialog();
        assertEquals("Do you like the app? Please rate it.", shadowOf(prompt).getMessage().toString());
        // The neutral button is "later".
        answer(main.get(), DialogInterface.BUTTON_NEUTRAL);
        // later: asked again at the tenth opening; no: never again, and no longer counted
        main = reopen(main, 5);
        answer(main.get(), DialogInterface.BUTTON_NEGATIVE);
        main = reopen(main, 1);
        assertNull(rate(main.get()));
        // The stored count is eleven, one for each opening.
        assertEquals(11, new Preferences(main.get()).getRateCount());

        // after the app's settings are cleared (as by a new install), the fifth opening asks again;
        // yes opens the store page
        PreferenceManager.getDefaultSharedPreferences(main.get()).edit().clear().commit();
        main.destroy();
        // After the settings are cleared, a new first run counts again from one, so its fifth
        // opening asks.
        main = reopen(start(), 4);
        answer(main.get(), DialogInterface.BUTTON_POSITIVE);
        // The positive answer starts a view intent for the app's store page and stores the rating
        // as given.
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=cz.galrania.aaa_auto", store.getDataString());
        assertTrue(new Preferences(main.get()).getRate());
        main.destroy();
    }

    /** The screen in a pane of a tablet activity. */
    static Fragment pane(FragmentActivity a, int id) {
        idle();
        // Idling first lets a pane just replaced show its new screen.
        return a.getSupportFragmentManager().findFragmentById(id);
    }

    /** The results screen that the tablet's main screen has just started for its result. */
    static ActivityController<CarListDetailLargeActivity> resultsLarge(Activity main) {
        // The activity is started for a result with request code 100; Robolectric does not launch
        // it, so the test builds it from that intent.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        return Robolectric.buildActivity(CarListDetailLargeActivity.class, started.intent).setup();
    }

    /** The car in the detail pane beside the results, by its title. */
    static String detail(final CarListDetailLargeActivity list) {
        // The detail pane fills on its own; its car's title is read from the action bar.
        Ui.until("the detail", () -> pane(list, R.id.activity_second_fragment) instanceof CarDetailLargeFragment);
        return list.getSupportActionBar().getTitle().toString();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletFormCountsEachChoiceAndItsTilesRunTheirSearch() throws Exception {
        ActivityController<MainLargeActivity> main = startLarge();
        MainLargeActivity a = main.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSearchButtonLayout).getVisibility());
        pick(a, R.id.rlBrand, 1);
        count(a, 9);
        // Seats are offered on the tablet form; Skoda with row 2, 7 seats, leaves 1 car.
        assertEquals(asList("Doesn't matter", "5", "7"), pick(a, R.id.rlSeats, 2));
        count(a, 1);
        menu(a, R.id.action_clear);
        count(a, 34);
        assertEquals("Choose seats", text(a, R.id.tvSeats));
        assertEquals(asList("Doesn't matter", "3", "4", "5"), pick(a, R.id.rlDoors, 2));
        count(a, 4);
        // The price thumb moves from step 9 to step 7 of 9, which leaves 3 cars.
        drag(a, R.id.llPriceBar, 9, 7, 9);
        count(a, 3);
        assertEquals("Doesn't matter - 500 000 Kč", text(a, R.id.tvPrice));

        assertEquals(View.GONE, a.findViewById(R.id.llFullSearch).getVisibility());
        // On the tablet the full-search button is a different view from the phone's.
        click(a, R.id.rlFullSearchButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFullSearch).getVisibility());
        menu(a, R.id.action_clear);
        count(a, 34);
        click(a, R.id.rl4x4);
        count(a, 8);
        menu(a, R.id.action_clear);
        count(a, 34);
        assertFalse(((CheckBox) a.findViewById(R.id.chb4x4)).isChecked());

        LinearLayout tiles = (LinearLayout) a.findViewById(R.id.llSegments);
        assertEquals(View.VISIBLE, tiles.getVisibility());
        // Seven segment tiles; tile 1 shows its own count, 7.
        assertEquals(7, tiles.getChildCount());
        View tile = tiles.getChildAt(1);
        assertEquals("SUV and 4x4 7", ((TextView) tile.findViewById(R.id.tvSegmentName)).getText() + " "
                + ((TextView) tile.findViewById(R.id.tvSegmentCount)).getText());
        tile.findViewById(R.id.llSegmentLayout).performClick();
        ActivityController<CarListDetailLargeActivity> list = resultsLarge(a);
        // The tile's 7 cars take rows 0, 1 and 3 to 7 around the banner at row 2, and a second
        // banner at row 8 makes 9 rows.
        assertEquals(asList("Skoda Kodiaq", "Volkswagen Tiguan", "banner"), results(list.get(), 9).subList(0, 3));
        list.destroy();

        menu(a, R.id.action_about);
        WebView terms = (WebView) pane(a, R.id.activity_main_fragment).getView().findViewById(R.id.wvContent);
        // The about pane's WebView is loaded with the terms text of the current language.
        assertEquals(LangSingleton.getInstance().getLang().getTermsOfUse(), shadowOf(terms).getLastLoadDataWithBaseURL().data);
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletStartWithoutNetworkOffersRefresh() throws Exception {
        // A first start with the network lets the offline start be a later start.
        startLarge().destroy();
        startWithoutNetworkThenRefresh(MainLargeActivity.class);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletResultsPageSortAndShowTheDetailBeside() throws Exception {
        ActivityController<MainLargeActivity> main = startLarge();
        MainLargeActivity a = main.get();
        pick(a, R.id.rlBrand, 3);
        pick(a, R.id.rlFuel, 5);
        count(a, 0);
        click(a, R.id.llSearchButton);
        // Even an empty search opens the results activity, which shows the no-cars panel.
        final ActivityController<CarListDetailLargeActivity> none = resultsLarge(a);
        Ui.until("no cars", () -> none.get().findViewById(R.id.llNoCars).getVisibility() == View.VISIBLE);
        none.destroy();
        menu(a, R.id.action_clear);
        count(a, 34);

        click(a, R.id.llSearchButton);
        ActivityController<CarListDetailLargeActivity> controller = resultsLarge(a);
        CarListDetailLargeActivity list = controller.get();
        assertEquals("banner", results(list, 12).get(8));
        // Without a tap, the first car's detail already appears beside the list.
        assertEquals("Skoda Fabia", detail(list));
        final ListView rows = (ListView) list.findViewById(R.id.lvSearchResult);
        for (int n : new int[] {24, 36, 41, 41}) {
            rows.setSelection(rows.getCount() - 1);
            results(list, n);
        }
        rows.setSelection(0);
        click(list, R.id.rlSortButton);
        ((ListView) list.findViewById(R.id.lvSort)).performItemClick(null, 3, 3);
        assertEquals("Lowest price", text(list, R.id.tvSortText));
        Ui.until("the cheapest first", () -> rows(rows, R.id.tvName).get(0).equals("Skoda Octavia"));
        // On the tablet a tap shows the car in the pane beside the list instead of a new screen.
        rows.performItemClick(null, 1, 1);
        assertEquals("Toyota Yaris", detail(list));

        menu(list, R.id.action_save);
        assertEquals("Search saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new Select().from(SavedSearch.class).execute().size());
        // Two searches were run: the empty Ford one and the all-cars one.
        assertEquals(2, new Select().from(HistorySearch.class).execute().size());
        controller.destroy();
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletHistoryAndSavedSearchesRunTheirSearchAndHandBackTheDrawer() throws Exception {
        ActivityController<MainLargeActivity> main = startLarge();
        MainLargeActivity a = main.get();
        // Skoda, Ford and Hyundai searched and saved
        int[][] searches = {{1, 11}, {3, 7}, {6, 5}};
        for (int[] search : searches) {
            pick(a, R.id.rlBrand, search[0]);
            click(a, R.id.llSearchButton);
            ActivityController<CarListDetailLargeActivity> list = resultsLarge(a);
            results(list.get(), search[1]);
            menu(list.get(), R.id.action_save);
            list.destroy();
        }
        menu(a, R.id.action_saved);
        ListView saved = (ListView) a.findViewById(R.id.lvSearch);
        // Newest first, with a banner at row 2.
        assertEquals(asList("Hyundai", "Ford", "banner", "Skoda"), rows(saved, R.id.tvTitle));
        // a long press selects a saved search, not a banner
        saved.getOnItemLongClickListener().onItemLongClick(saved, null, 2, 2);
        // Row 2, the banner, is not selected; row 3, Skoda, is.
        saved.getOnItemLongClickListener().onItemLongClick(saved, null, 3, 3);

        // opening a history entry ends the saved searches' selection, which deletes what it holds
        click(a, R.id.rlHistoryTab);
        ListView history = (ListView) a.findViewById(R.id.lvHistory);
        assertEquals(asList("Hyundai", "Ford", "banner", "Skoda"), rows(history, R.id.tvTitle));
        history.performItemClick(null, 1, 1);
        // Ending the selection deletes Skoda and leaves Ford and Hyundai.
        assertEquals("Delete", ShadowToast.getTextOfLatestToast());
        List<String> left = new ArrayList<>();
        for (SavedSearch search : new Select().from(SavedSearch.class).<SavedSearch>execute()) {
            left.add(search.getBrand().getTitle());
        }
        assertEquals(asList("Ford", "Hyundai"), left);
        ActivityController<CarListDetailLargeActivity> list = resultsLarge(a);
        assertEquals("Ford Focus", results(list.get(), 7).get(0));
        // Three searches were run, and rerunning from history adds none.
        assertEquals(3, new Select().from(HistorySearch.class).execute().size());
        // the results screen's drawer choice goes back to the main screen
        ((ListView) list.get().findViewById(R.id.left_drawer_list)).performItemClick(null, 3, 3);
        // Robolectric does not route the result back, so the results activity's result code and
        // intent are handed to the main screen by hand.
        shadowOf(a).receiveResult(list.get().getIntent(), shadowOf(list.get()).getResultCode(),
                shadowOf(list.get()).getResultIntent());
        // Drawer item 3 picked in the results activity ends up in the main screen's pane.
        assertTrue(pane(a, R.id.activity_main_fragment) instanceof WhyAAALargeFragment);
        list.destroy();

        // Item 0 brings the search screen back for the saved list.
        a.selectItem(0);
        menu(a, R.id.action_saved);
        saved = (ListView) a.findViewById(R.id.lvSearch);
        // With Skoda gone, two saved searches remain and no banner row is drawn.
        assertEquals(asList("Hyundai", "Ford"), rows(saved, R.id.tvTitle));
        saved.performItemClick(null, 1, 1);
        list = resultsLarge(a);
        assertEquals("Ford Focus", results(list.get(), 7).get(0));
        // Running a saved search records it, unlike a history entry, so there are now four.
        assertEquals(4, new Select().from(HistorySearch.class).execute().size());
        list.destroy();
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletAsksForARatingAtTheFifthOpening() throws Exception {
        // The first start plus four reopens gives the fifth opening, which asks.
        ActivityController<MainLargeActivity> main = reopen(startLarge(), 4);
        answer(main.get(), DialogInterface.BUTTON_NEGATIVE);
        main = reopen(main, 1);
        // not asked, and no longer counted
        assertNull(rate(main.get()));
        // Six openings in all on the tablet, the last of them after "no".
        assertEquals(6, new Preferences(main.get()).getRateCount());
        main.destroy();
    }
}
