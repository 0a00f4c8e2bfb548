package cz.galrania.aaa_auto;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.GsonBuilder;
import com.urbanairship.UAirship;

import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.utility.Logcat;
import cz.galrania.aaa_auto.utility.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts the database and the push service, restores the language saved in
 * lang.json and the request country and language, and keeps the app's analytics log (the events
 * and screen views with their texts resolved from the string resources).
 */
public class AutoApplication extends Application {

    private static AutoApplication mInstance;

    /**
     * Set once the start-of-session network event has been sent in this process.
     */
    private static boolean mStartTrack = false;

    private final List<String> mLog = new ArrayList<String>();

    public static AutoApplication getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    public static boolean isStartTrack() {
        return mStartTrack;
    }

    public static void setStartTrack(boolean startTrack) {
        mStartTrack = startTrack;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        ActiveAndroid.initialize(this);
        UAirship.takeOff(this);

        loadLang();

        String market = new Preferences(this).getMarket();
        if (market == null) {
            Request.setDefaultCountry();
        } else {
            Request.setCountry(market);
        }
        Request.setDefaultLanguage();
    }

    /**
     * Reads back the language that the market choice and the settings wrote to lang.json.
     */
    private void loadLang() {
        File file = new File(getFilesDir(), "lang.json");
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            LangSingleton.getInstance().setLang(new GsonBuilder().create().fromJson(reader, Lang.class));
        } catch (Exception e) {
            Logcat.e("lang.json could not be read", e);
        }
    }

    public void sendEvent(int categoryRes, int actionRes, int labelRes) {
        sendEvent(categoryRes, actionRes, getString(labelRes));
    }

    public void sendEvent(int categoryRes, int actionRes, String label) {
        log("event " + getString(categoryRes) + " / " + getString(actionRes) + " / " + label);
    }

    public void sendView(int screenNameRes) {
        log("view " + getString(screenNameRes));
    }

    private void log(String entry) {
        Logcat.i(entry);
        mLog.add(entry);
    }

    /**
     * The events and views sent so far in this process, oldest first.
     */
    public List<String> getLog() {
        return mLog;
    }
}
