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
import cz.galrania.aaa_auto.fragment.SearchFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start path on a phone, against the replacement server: the launcher, the walkthrough, the
 * market choice and the main screen; a later start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartPathTest {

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
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class,
                next(start, WalkthroughActivity.class)).setup().get();
        ViewPager pages = (ViewPager) walkthrough.findViewById(R.id.vpWalkthrough);
        assertEquals(4, pages.getAdapter().getCount());
        walkthrough.findViewById(R.id.llSkip).performClick();

        final StocksActivity stocks = Robolectric.buildActivity(StocksActivity.class,
                next(walkthrough, StocksActivity.class)).setup().get();
        final TextView firstMarket = (TextView) stocks.findViewById(R.id.tvCountry1);
        Ui.until("the markets", () -> firstMarket.getText().length() > 0);
        assertEquals("Czech Republic", firstMarket.getText().toString());
        stocks.findViewById(R.id.llSearchButton).performClick();
        Ui.until("the language", () -> shadowOf(stocks).peekNextStartedActivity() != null);

        return Robolectric.buildActivity(MainActivity.class, next(stocks, MainActivity.class)).setup();
    }

    static void assertSearchScreen(final MainActivity main) {
        Ui.until("the search screen", () -> main.findViewById(R.id.tvSearchButton) != null);
        assertEquals(6, ((ListView) main.findViewById(R.id.left_drawer_list)).getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment)
                instanceof SearchFragment);
        final TextView search = (TextView) main.findViewById(R.id.tvSearchButton);
        Ui.until("the car count", () -> search.getText().toString().matches(".*\\b34\\b.*"));
    }

    @Test
    public void aFirstStartChoosesTheMarketAndOpensTheSearch() {
        ActivityController<MainActivity> main = firstRun();
        assertTrue(new File(main.get().getFilesDir(), "lang.json").exists());
        assertSearchScreen(main.get());
        main.destroy();
    }

    @Test
    public void aLaterStartOpensTheSearchWithTheSavedLanguage() {
        firstRun().destroy();
        LangSingleton.getInstance().setLang(null);
        AutoApplication.getInstance().onCreate();

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                next(start, MainActivity.class)).setup();
        assertEquals("Search", LangSingleton.getInstance().getLang().getSearchButton());
        assertSearchScreen(main.get());
        main.destroy();
    }
}
