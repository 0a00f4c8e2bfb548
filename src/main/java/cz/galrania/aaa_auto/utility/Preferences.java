/*
 * Typed read and write access to the app's default SharedPreferences. It covers contact form
 * fields, a user token and email, the chosen market, a timestamp, a set of deleted ids, and
 * several flags and counters. Each accessor looks up its key in string resources through the
 * stored Context. It then either reads with a fixed default, or writes one value through its own
 * editor followed by commit. Instances created for the same app read and write the same default
 * preferences file, so a value set through one is seen by the others.
 */
package cz.galrania.aaa_auto.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;

import java.util.HashSet;
import java.util.Set;

public class Preferences {

    /**
     * Default for the string getters when the key is absent, so callers must expect null.
     */
    public static final String NULL_STRING = null;

    /**
     * Minus-one sentinels meaning no stored long, int or double value.
     */
    public static final long NULL_LONG = -1L;

    public static final int NULL_INT = -1;

    public static final double NULL_DOUBLE = -1.0;

    /**
     * Default for flags that start enabled: notifications and marketing agreement read true until
     * they are set otherwise.
     */
    public static final boolean TRUE_BOOLEAN = true;

    /**
     * Default preferences file of the application, fixed at construction.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Used only to resolve key names from string resources.
     */
    private Context mContext;

    public Preferences(Context context) {

        // A null context falls back to the context from AutoApplication, and that fallback is also
        // the one kept in mContext.
        if (context == null) {

            context = AutoApplication.getContext();
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        mContext = context;
    }

    public void clearPreferences() {

        // Removes every key in the default file, including any written elsewhere in the app;
        // commit writes to disk before returning.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    // Getters

    public String getFormUserName() {

        // Key names come from string resources, so changing a resource value leaves data stored
        // under the old key unreachable.
        String key = mContext.getString(R.string.prefs_key_form_user_name);
        // Null when the value was never set or was set to null.
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public String getFormUserEmail() {

        String key = mContext.getString(R.string.prefs_key_form_user_email);
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public String getFormUserPhone() {

        String key = mContext.getString(R.string.prefs_key_form_user_phone);
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public String getUserToken() {

        // Null until setUserToken stores a token; clearPreferences removes it again.
        String key = mContext.getString(R.string.prefs_key_user_token);
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public String getUserEmail() {

        String key = mContext.getString(R.string.prefs_key_user_email);
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public boolean getNotifications() {

        String key = mContext.getString(R.string.prefs_key_notifications);
        // Reads true when unset, so notifications count as on until turned off.
        boolean value = mSharedPreferences.getBoolean(key, TRUE_BOOLEAN);
        return value;
    }

    public String getMarket() {

        String key = mContext.getString(R.string.prefs_key_market);
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public String getTimeStamp() {

        String key = mContext.getString(R.string.prefs_key_timestamp);
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public boolean getWalkthrough() {

        String key = mContext.getString(R.string.prefs_key_walkthrough);
        // False until setWalkthrough(true); the showcase, change-market, rate and GCM flags below
        // also read false when missing.
        boolean value = mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public Set<String> getDeletedIds() {

        String key = mContext.getString(R.string.prefs_key_delete_id);
        // split drops trailing empty strings, so "a,b," gives {"a","b"}. A missing key reads as
        // "", which splits to [""]; empty entries are skipped, so the set is then empty.
        String[] deletedIds = mSharedPreferences.getString(key, "").split(",");
        Set<String> value = new HashSet<>();
        for (int i = 0; i < deletedIds.length; i++) {

            if (!deletedIds[i].isEmpty()) {
                value.add(deletedIds[i]);
            }
        }
        // Returns a new set each call; changes to it are not stored until it is passed to
        // setDeleteIds.
        return value;
    }

    public boolean getShowcaseSearch() {

        String key = mContext.getString(R.string.prefs_key_showcase_search);
        boolean value = mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public boolean getShowcaseResult() {

        String key = mContext.getString(R.string.prefs_key_showcase_result);
        boolean value = mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public boolean getShowcaseDetail() {

        String key = mContext.getString(R.string.prefs_key_showcase_detail);
        boolean value = mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public boolean getChangeMarket() {

        String key = mContext.getString(R.string.prefs_key_change_market);
        boolean value = mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public int getRateCount() {

        String key = mContext.getString(R.string.prefs_key_rate_count);
        // The counter starts at 1, not 0, when nothing is stored.
        int value = mSharedPreferences.getInt(key, 1);
        return value;
    }

    public boolean getRate() {

        String key = mContext.getString(R.string.prefs_key_rate);
        boolean value = mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public boolean getGCMSettings() {

        String key = mContext.getString(R.string.prefs_key_gcm_settings);
        boolean value = mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public boolean getMarketingAgreement() {

        String key = mContext.getString(R.string.prefs_key_marketting);
        // Shares its key with setMarketingAgreement; both must keep using prefs_key_marketting as
        // it stands.
        boolean value = mSharedPreferences.getBoolean(key, TRUE_BOOLEAN);
        return value;
    }

    // Setters

    public void setMarketingAgreement(boolean market) {

        String key = mContext.getString(R.string.prefs_key_marketting);
        // Each setter opens its own editor and calls commit, which blocks the calling thread until
        // the write finishes, so a series of setters means one disk write each.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, market);
        editor.commit();
    }

    public void setFormUserName(String userName) {

        String key = mContext.getString(R.string.prefs_key_form_user_name);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Passing null removes the key, so the matching getter returns null again.
        editor.putString(key, userName);
        editor.commit();
    }

    public void setFormUserEmail(String email) {

        String key = mContext.getString(R.string.prefs_key_form_user_email);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, email);
        editor.commit();
    }

    public void setFormUserPhone(String phone) {

        String key = mContext.getString(R.string.prefs_key_form_user_phone);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, phone);
        editor.commit();
    }

    public void setUserToken(String token) {

        String key = mContext.getString(R.string.prefs_key_user_token);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, token);
        editor.commit();
    }

    public void setUserEmail(String email) {

        String key = mContext.getString(R.string.prefs_key_user_email);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, email);
        editor.commit();
    }

    public void setNotifications(boolean notifications) {

        String key = mContext.getString(R.string.prefs_key_notifications);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, notifications);
        editor.commit();
    }

    public void setMarket(String market) {

        String key = mContext.getString(R.string.prefs_key_market);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, market);
        editor.commit();
    }

    /**
     * Stored as the exact string given; no parsing or validation happens here.
     */
    public void setTimeStamp(String timeStamp) {

        String key = mContext.getString(R.string.prefs_key_timestamp);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, timeStamp);
        editor.commit();
    }

    public void setWalkthrough(boolean walkthrough) {

        String key = mContext.getString(R.string.prefs_key_walkthrough);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, walkthrough);
        editor.commit();
    }

    public void setDeleteIds(Set<String> deleteId) {

        String key = mContext.getString(R.string.prefs_key_delete_id);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Writes each id followed by a comma, e.g. {"7","12"} becomes "7,12," in the set's
        // iteration order, and getDeletedIds splits that back. Ids must not contain commas, and an
        // empty set stores "" which reads back as an empty set.
        StringBuilder stringBuilder = new StringBuilder();
        for (String value : deleteId) {

            stringBuilder.append(value).append(",");
        }
        editor.putString(key, stringBuilder.toString());
        editor.commit();
    }

    public void setShowcaseSearch(boolean showcaseSearch) {

        String key = mContext.getString(R.string.prefs_key_showcase_search);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, showcaseSearch);
        editor.commit();
    }

    public void setShowcaseResult(boolean showcaseResult) {

        String key = mContext.getString(R.string.prefs_key_showcase_result);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, showcaseResult);
        editor.commit();
    }

    public void setShowcaseDetail(boolean showcaseDetail) {

        String key = mContext.getString(R.string.prefs_key_showcase_detail);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, showcaseDetail);
        editor.commit();
    }

    public void setChangeMarket(boolean change) {

        String key = mContext.getString(R.string.prefs_key_change_market);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, change);
        editor.commit();
    }

    public void setRateCount(int rateCount) {

        String key = mContext.getString(R.string.prefs_key_rate_count);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored as an int; getRateCount reads it with getInt, so this key must never hold another
        // type.
        editor.putInt(key, rateCount);
        editor.commit();
    }

    public void setRate(boolean rate) {

        String key = mContext.getString(R.string.prefs_key_rate);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, rate);
        editor.commit();
    }

    public void setGCMSettings(boolean settings) {

        String key = mContext.getString(R.string.prefs_key_gcm_settings);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, settings);
        editor.commit();
    }
}
