package cz.galrania.aaa_auto.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.StartActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.entity.HistorySearch;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SavedSearch;
import cz.galrania.aaa_auto.fragment.CarDetailFragment;
import cz.galrania.aaa_auto.fragment.SearchFragment;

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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The car search jobs on a phone, from the app's first start against the replacement server: the
 * search form, the results, saved searches and history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchJobsTest {

    /** Without a network no host name resolves; here every connection goes through an unknown one. */
    static final ProxySelector NO_NETWORK = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    /**
     * A new process: the search screen is a static singleton, which Robolectric keeps from one
     * test to the next, with its selection.
     */
    @After
    public void newProcess() throws Exception {
        Field instance = SearchFragment.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The first start in a new process, up to the search form with the count of all cars. */
    ActivityController<MainActivity> start() throws Exception {
        newProcess();
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        count(main.get(), 34);
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void back(MainActivity a) {
        a.onBackPressed();
        idle();
    }

    static void menu(MainActivity a, int item) {
        Fragment screen = a.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
        screen.onOptionsItemSelected(new RoboMenuItem(item));
        idle();
    }

    /** Waits for the server's count on the Search button. */
    static void count(final MainActivity a, int n) {
        Ui.until("the count " + n, () -> a.findViewById(R.id.tvSearchButton) != null
                && text(a, R.id.tvSearchButton).startsWith("Search " + n + " "));
    }

    /** Opens a picker and taps its row which; gives the rows it offered. */
    static List<String> pick(MainActivity a, int picker, int which) {
        click(a, picker);
        ItemsDialogFragment dialog = (ItemsDialogFragment) a.getSupportFragmentManager().findFragmentByTag("items");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i).toString());
        }
        list.performItemClick(null, which, which);
        idle();
        return items;
    }

    /** Drags a thumb of a seek bar spanning 0..max from one position to another. */
    static void drag(MainActivity a, int bar, int from, int to, int max) {
        View view = ((LinearLayout) a.findViewById(bar)).getChildAt(0);
        float r = 12 * view.getResources().getDisplayMetrics().density;
        float width = view.getWidth() - 2 * r;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = r + width * (i == 0 ? from : to) / max;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], x, view.getHeight() / 2f, 0));
        }
    }

    /** The rows of a list as drawn: an entry as its title, a banner as "banner". */
    static List<String> rows(ListView list, int title) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(row.findViewById(R.id.ivBanner).getVisibility() == View.VISIBLE
                    ? "banner" : ((TextView) row.findViewById(title)).getText().toString());
        }
        return rows;
    }

    /** Waits for the results list to hold this many rows; gives the cars and banners drawn. */
    static List<String> results(final MainActivity a, final int rows) {
        Ui.until(rows + " result rows", () -> a.findViewById(R.id.lvSearchResult) != null
                && ((ListView) a.findViewById(R.id.lvSearchResult)).getAdapter().getCount() == rows);
        return rows((ListView) a.findViewById(R.id.lvSearchResult), R.id.tvName);
    }

    @Test
    public void theSearchFormCountsEachChoiceOnTheServer() throws Exception {
        ActivityController<MainActivity> main = start();
        MainActivity a = main.get();
        click(a, R.id.rlModel);
        assertEquals("Select a make first.", ShadowToast.getTextOfLatestToast());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("items"));
        assertEquals(asList("Doesn't matter", "Skoda", "Volkswagen", "Ford", "Toyota", "BMW", "Hyundai"),
                pick(a, R.id.rlBrand, 1));
        count(a, 9);
        // without a model, the body types of all the brand's models
        assertEquals(asList("Doesn't matter", "Hatchback", "Estate", "Sedan", "SUV"), pick(a, R.id.rlCoachwork, 4));
        count(a, 1);
        assertEquals(asList("Doesn't matter", "Fabia", "Octavia", "Superb", "Kodiaq"), pick(a, R.id.rlModel, 2));
        count(a, 3);
        assertEquals(asList("Doesn't matter", "Sedan", "Estate"), pick(a, R.id.rlCoachwork, 2));
        count(a, 1);
        assertEquals("Search 1 car", text(a, R.id.tvSearchButton));
        assertEquals("Skoda Octavia Estate", text(a, R.id.tvBrand) + " " + text(a, R.id.tvModel) + " " + text(a, R.id.tvCoachwork));

        menu(a, R.id.action_clear);
        count(a, 34);
        assertEquals("Any brand Any model", text(a, R.id.tvBrand) + " " + text(a, R.id.tvModel));
        // diesel, automatic, up to 150 000 km, 1 601 - 2 000 ccm, black, 91 - 130 kW
        int[][] picks = {{R.id.rlFuel, 2, 16}, {R.id.rlGearbox, 2, 8}, {R.id.rlMileage, 4, 6},
                {R.id.rlDisplacement, 3, 5}, {R.id.rlColor, 2, 2}, {R.id.rlPerformance, 3, 0}};
        for (int[] p : picks) {
            pick(a, p[0], p[1]);
            count(a, p[2]);
        }
        assertEquals("Diesel Automatic Black", text(a, R.id.tvFuel) + " " + text(a, R.id.tvGearbox) + " " + text(a, R.id.tvColor));

        menu(a, R.id.action_clear);
        count(a, 34);
        drag(a, R.id.llPriceBar, 9, 4, 9);
        count(a, 9);
        drag(a, R.id.llYearBar, 0, 7, 11);
        count(a, 3);
        assertEquals("Doesn't matter - 200 000 Kč 2016 - 2024", text(a, R.id.tvPrice) + " " + text(a, R.id.tvYear));

        click(a, R.id.llFullSearchButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFullSearch).getVisibility());
        menu(a, R.id.action_clear);
        count(a, 34);
        assertEquals("Doesn't matter - 1 000 000+ Kč", text(a, R.id.tvPrice));
        click(a, R.id.rl4x4);
        count(a, 8);
        click(a, R.id.rlLeatherSeats);
        count(a, 5);
        menu(a, R.id.action_clear);
        count(a, 34);
        assertFalse(((CheckBox) a.findViewById(R.id.chb4x4)).isChecked());
        main.destroy();
    }

    @Test
    public void aStartWithoutNetworkOffersRefresh() throws Exception {
        start().destroy();
        newProcess();
        LangSingleton.getInstance().setLang(null);
        AutoApplication.getInstance().onCreate();
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(NO_NETWORK);
        final MainActivity a;
        ActivityController<MainActivity> main;
        try {
            Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
            main = Robolectric.buildActivity(MainActivity.class, StartPathTest.next(launcher, MainActivity.class)).setup();
            a = main.get();
            Ui.until("the offline panel", () -> a.findViewById(R.id.incNoConnection).getVisibility() == View.VISIBLE);
        } finally {
            ProxySelector.setDefault(network);
        }
        assertEquals(View.GONE, a.findViewById(R.id.svSearch).getVisibility());
        click(a, R.id.llRefresh);
        Ui.until("the search form", () -> a.findViewById(R.id.svSearch).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.incNoConnection).getVisibility());
        assertEquals("Hyundai", pick(a, R.id.rlBrand, 6).get(6));
        count(a, 4);
        main.destroy();
    }

    @Test
    public void searchResultsPageSortOpenACarAndAreRecorded() throws Exception {
        ActivityController<MainActivity> main = start();
        final MainActivity a = main.get();
        pick(a, R.id.rlBrand, 3);
        pick(a, R.id.rlFuel, 5);
        count(a, 0);
        click(a, R.id.llSearchButton);
        Ui.until("no cars", () -> a.findViewById(R.id.llNoCars).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.llResults).getVisibility());
        back(a);
        menu(a, R.id.action_clear);
        count(a, 34);

        // ten cars a page, banners at rows 2 and 8 of every twelve, pages until all 34 are shown
        click(a, R.id.llSearchButton);
        assertEquals("banner", results(a, 12).get(8));
        final ListView list = (ListView) a.findViewById(R.id.lvSearchResult);
        for (int rows : new int[] {24, 36, 41, 41}) {
            list.setSelection(list.getCount() - 1);
            results(a, rows);
        }

        list.setSelection(0);
        click(a, R.id.rlSortButton);
        ((ListView) a.findViewById(R.id.lvSort)).performItemClick(null, 3, 3);
        assertEquals("Lowest price", text(a, R.id.tvSortText));
        Ui.until("the cheapest first", () -> rows(list, R.id.tvName).get(0).equals("Skoda Octavia"));
        assertEquals("Toyota Yaris", rows(list, R.id.tvName).get(1));
        list.performItemClick(null, 1, 1);
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment) instanceof CarDetailFragment);
        assertEquals("Toyota Yaris", a.getSupportActionBar().getTitle());
        back(a);

        menu(a, R.id.action_save);
        assertEquals("Search saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new Select().from(SavedSearch.class).execute().size());
        // eleven searches in all: the first, with Ford, is no longer in the history
        for (int i = 0; i < 9; i++) {
            back(a);
            click(a, R.id.llSearchButton);
        }
        List<HistorySearch> history = new Select().from(HistorySearch.class).execute();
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
        for (int brand : new int[] {1, 3}) {
            pick(a, R.id.rlBrand, brand);
            click(a, R.id.llSearchButton);
            menu(a, R.id.action_save);
            back(a);
        }
        menu(a, R.id.action_saved);
        ListView saved = (ListView) a.findViewById(R.id.lvSearch);
        assertEquals(asList("Ford", "Skoda"), rows(saved, R.id.tvTitle));
        saved.performItemClick(null, 1, 1);
        assertEquals(asList("Skoda Fabia", "Skoda Fabia", "banner"), results(a, 11).subList(0, 3));
        back(a);

        a.getSupportActionBar().getTabAt(1).select();
        idle();
        ListView history = (ListView) a.findViewById(R.id.lvHistory);
        assertEquals(asList("Skoda", "Ford", "banner", "Skoda"), rows(history, R.id.tvTitle));
        history.performItemClick(null, 1, 1);
        assertEquals("Ford Focus", results(a, 7).get(0));
        assertEquals(3, new Select().from(HistorySearch.class).execute().size());
        back(a);

        a.getSupportActionBar().getTabAt(0).select();
        idle();
        saved = (ListView) a.findViewById(R.id.lvSearch);
        saved.getOnItemLongClickListener().onItemLongClick(saved, null, 1, 1);
        click(a, android.support.v7.appcompat.R.id.action_mode_close_button);
        assertEquals("Delete", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Ford"), rows(saved, R.id.tvTitle));
        List<SavedSearch> left = new Select().from(SavedSearch.class).execute();
        assertEquals(1, left.size());
        assertEquals("Ford", left.get(0).getBrand().getTitle());
        main.destroy();
    }
}
