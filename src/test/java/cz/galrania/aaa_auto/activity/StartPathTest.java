/*
 * Drives the app's launch flow under Robolectric: the start screen opens the walkthrough, skipping
 * it opens the market picker, and tapping search there opens the main screen. firstRun and
 * firstRunLarge share one generic path that differs only in the three activity classes. Other test
 * classes reuse that path, together with next, to reach a ready main screen. Each hop reads the
 * intent the previous activity started and builds the next activity from it, so screens are
 * created in the order the app starts them.
 */
package cz.galrania.aaa_auto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.fragment.CarParkFragment;
import cz.galrania.aaa_auto.fragment.CarParkLargeFragment;
import cz.galrania.aaa_auto.fragment.CompareCarLargeFragment;
import cz.galrania.aaa_auto.fragment.SearchFragment;
import cz.galrania.aaa_auto.fragment.SearchLargeFragment;
import cz.galrania.aaa_auto.fragment.ShopsFragment;
import cz.galrania.aaa_auto.fragment.ShopsLargeFragment;
import cz.galrania.aaa_auto.fragment.ShopsMapsLargeFragment;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start path against the replacement server: the launcher, the walkthrough, the market
 * choice and the main screen, on a phone and on a tablet; a later start goes straight to the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartPathTest {

    /**
     * Consumes the next started-activity intent, so a second call sees the one after it. The test
     * fails unless that intent targets the expected class. The intent is returned so the caller
     * can build the activity with its extras.
     */
    public static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The first start on a phone through the real screens, up to the main activity with the
     * search screen; jobs tests start from here.
     */
    public static ActivityController<MainActivity> firstRun() {
        return firstRun(WalkthroughActivity.class, StocksActivity.class, MainActivity.class);
    }

    /**
     * The same on a tablet (a large or xlarge screen).
     */
    public static ActivityController<MainLargeActivity> firstRunLarge() {
        return firstRun(WalkthroughLargeActivity.class, StocksLargeActivity.class, MainLargeActivity.class);
    }

    /**
     * Each test runs in a new application, as in a new process; the screens that the app keeps
     * as static singletons are dropped as a new process would drop them.
     */
    private static void newProcess() {
        // Each listed class must declare a static field named mInstance; a null target works for
        // set because the field is static. A missing field or a refused write becomes an
        // AssertionError.
        for (Class<?> type : new Class<?>[] {SearchFragment.class, SearchLargeFragment.class,
                CarParkFragment.class, CarParkLargeFragment.class, ShopsFragment.class,
                ShopsLargeFragment.class, ShopsMapsLargeFragment.class, CompareCarLargeFragment.class}) {
            try {
                Field instance = type.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static <M extends Activity> ActivityController<M> firstRun(
            Class<? extends Activity> walkthroughType, Class<? extends Activity> stocksType, Class<M> mainType) {
        // The singletons are dropped before the start screen is built, so this run begins as a
        // fresh process would.
        newProcess();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity walkthrough = Robolectric.buildActivity(walkthroughType,
                next(start, walkthroughType)).setup().get();
        ViewPager pages = (ViewPager) walkthrough.findViewById(R.id.vpWalkthrough);
        // The walkthrough must have four pages, and skipping from the first page must finish it.
        assertEquals(4, pages.getAdapter().getCount());
        walkthrough.findViewById(R.id.llSkip).performClick();
        assertTrue(walkthrough.isFinishing());

        final Activity stocks = Robolectric.buildActivity(stocksType,
                next(walkthrough, stocksType)).setup().get();
        final TextView firstMarket = (TextView) stocks.findViewById(R.id.tvCountry1);
        // The market names arrive from the server on the main looper, so the test waits for a
        // non-empty first row before checking it is the Czech market.
        Ui.until("the markets", () -> firstMarket.getText().length() > 0);
        assertEquals("Czech Republic", firstMarket.getText().toString());
        stocks.findViewById(R.id.llSearchButton).performClick();
        // The next activity is started only after the language answer arrives, so the wait uses
        // peek, which leaves the intent for next to consume below.
        Ui.until("the language", () -> shadowOf(stocks).peekNextStartedActivity() != null);
        assertTrue(stocks.isFinishing());

        // The controller is returned rather than the activity, so callers can destroy the activity
        // at the end of the test.
        return Robolectric.buildActivity(mainType, next(stocks, mainType)).setup();
    }

    /**
     * Waits for the search button to exist, then checks the drawer row count and the fragment in
     * the main container. Last, it waits until the button text holds 34 as a whole word: "Show 34
     * cars" matches, but 340 does not. The server's unfiltered count is 34.
     */
    static void assertSearchScreen(final Activity main, int drawerList, int rows, Class<?> search) {
        Ui.until("the search screen", () -> main.findViewById(R.id.tvSearchButton) != null);
        assertEquals(rows, ((ListView) main.findViewById(drawerList)).getAdapter().getCount());
        assertTrue(search.isInstance(((android.support.v4.app.FragmentActivity) main)
                .getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment)));
        final TextView button = (TextView) main.findViewById(R.id.tvSearchButton);
        Ui.until("the car count", () -> button.getText().toString().matches(".*\\b34\\b.*"));
    }

    @Test
    public void aFirstStartChoosesTheMarketAndOpensTheSearch() {
        ActivityController<MainActivity> main = firstRun();
        // The first run must have saved the chosen language to lang.json; the later-start test
        // depends on that file.
        assertTrue(new File(main.get().getFilesDir(), "lang.json").exists());
        assertSearchScreen(main.get(), R.id.left_drawer_list, 6, SearchFragment.class);
        main.destroy();
    }

    @Test
    public void aLaterStartOpensTheSearchWithTheSavedLanguage() {
        // Clearing the in-memory language and rerunning the application's onCreate imitates a
        // restart, so the language can come back only from what the first run saved.
        firstRun().destroy();
        LangSingleton.getInstance().setLang(null);
        AutoApplication.getInstance().onCreate();

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                next(start, MainActivity.class)).setup();
        assertEquals("Search", LangSingleton.getInstance().getLang().getSearchButton());
        assertSearchScreen(main.get(), R.id.left_drawer_list, 6, SearchFragment.class);
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletStartsTheTabletScreensAndLaterGoesStraightToThem() {
        // On an xlarge landscape screen the tablet classes are used, and their drawer has seven
        // rows instead of six.
        ActivityController<MainLargeActivity> main = firstRunLarge();
        assertSearchScreen(main.get(), R.id.drawer_list, 7, SearchLargeFragment.class);
        main.destroy();

        // The second start in the same test must go straight to MainLargeActivity; next fails
        // otherwise.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        main = Robolectric.buildActivity(MainLargeActivity.class, next(start, MainLargeActivity.class)).setup();
        assertSearchScreen(main.get(), R.id.drawer_list, 7, SearchLargeFragment.class);
        main.destroy();
    }
}
