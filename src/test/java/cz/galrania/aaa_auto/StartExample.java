/*
 * Two runs drive the app's start through the same startPath, differing only in the screen
 * qualifiers and the activity classes expected at each step. Each step builds the expected
 * activity class from the intent its predecessor started. That intent is consumed, so the
 * following step reads a newer one. png runs the main looper's pending work first, then draws the
 * window into a bitmap, and native graphics mode is what makes that drawing hold real pixels.
 */
package cz.galrania.aaa_auto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.StartActivity;
import cz.galrania.aaa_auto.activity.StocksActivity;
import cz.galrania.aaa_auto.activity.StocksLargeActivity;
import cz.galrania.aaa_auto.activity.WalkthroughActivity;
import cz.galrania.aaa_auto.activity.WalkthroughLargeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. Robolectric plays the host: it launches the manifest's
 * launcher on a phone-sized and on a tablet-sized screen against the replacement server, follows
 * the start path as a person would and writes a PNG of each screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    private static void png(Activity activity, String name) throws Exception {
        // Pending posts and layouts run first, so the image shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // A run writes over the images of earlier runs that share a name, since the stream
        // truncates an existing file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, and setup takes the new activity
        // through create, start and resume.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void startPath(Class<? extends Activity> walkthroughType,
            Class<? extends Activity> stocksType, Class<? extends Activity> mainType, String screen)
            throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity walkthrough = next(start, walkthroughType);
        png(walkthrough, screen + "-1-walkthrough");
        // This tap is what must start the activity that the markets step reads next.
        walkthrough.findViewById(R.id.llSkip).performClick();

        final Activity stocks = next(walkthrough, stocksType);
        Ui.until("the markets", () -> stocks.findViewById(R.id.rlCountry1).getVisibility() == View.VISIBLE);
        png(stocks, screen + "-2-markets");
        stocks.findViewById(R.id.llSearchButton).performClick();
        // The intent is only peeked here, so it is still there for next to consume.
        Ui.until("the language", () -> shadowOf(stocks).peekNextStartedActivity() != null);

        Activity main = next(stocks, mainType);
        // The search screen gets two seconds of real time before it is drawn.
        Thread.sleep(2000);
        png(main, screen + "-3-search");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation, so it is already fully open here.
        png(main, screen + "-4-drawer");
    }

    @Test
    public void phone() throws Exception {
        startPath(WalkthroughActivity.class, StocksActivity.class, MainActivity.class, "phone");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tablet() throws Exception {
        startPath(WalkthroughLargeActivity.class, StocksLargeActivity.class, MainLargeActivity.class, "tablet");
    }
}
