/*
 * Static helpers for formatting integers with non-breaking-space group separators, and for setting
 * a single Urban Airship push tag from the device language and a market. Further helpers restrict
 * an EditText to Latin letters and spaces and reject names that contain digits.
 */
package cz.galrania.aaa_auto.utility;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.urbanairship.UAirship;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Set;

public class Util {

    public static final String SSL_CERTIFICATE_SHA1 = "i3IgREAd1efsBadlwAFkKbsKs0o=";

    public static String formatPrice(int price) {

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setGroupingSeparator('\u00A0');
        // Groups digits in threes with U+00A0 between groups, e.g. 1234567 becomes "1 234 567"
        // with non-breaking spaces; the other symbols come from the default locale.
        DecimalFormat formatter = new DecimalFormat("###,###", otherSymbols);
        String output = formatter.format(price);
        return output;
    }

    public static String formatNumber(int number) {

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setGroupingSeparator('\u00A0');
        // Same pattern and separator as formatPrice, so both give identical output for the same
        // value.
        DecimalFormat formatter = new DecimalFormat("###,###", otherSymbols);
        String output = formatter.format(number);
        return output;
    }

    public static void setUrbanAirshipTag(String market) {

        // A null market leaves the existing tags untouched.
        if (market != null) {

            Locale local = Locale.getDefault();
            String language = local.getLanguage().toUpperCase();
            String marketLanguage = market.toUpperCase();
            Set<String> tags = UAirship.shared().getPushManager().getTags();
            // The fetched set is cleared, refilled and written back with setTags, so the device
            // carries only one tag: language en and market cz give "ENlang_CZmarket".
            tags.clear();
            tags.add(language + "lang_" + marketLanguage + "market");
            UAirship.shared().getPushManager().setTags(tags);
        }
    }

    public static void setAlphabeticFilter(final EditText editText) {

        editText.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {

                // Input that is empty or consists only of Latin letters and spaces passes
                // unchanged. Any other input has every other character stripped from the inserted
                // range, e.g. pasting "ab1c" inserts "abc".
                if (!source.equals("") && !source.toString().matches("[a-zA-Z ]+")) {

                    // With end at 0 the inserted range is empty, so an empty replacement is
                    // returned.
                    if (end > 0) {

                        source = source.subSequence(start, end).toString()
                                .replaceAll("[^a-zA-Z ]", "");
                    } else {

                        source = "";
                    }
                }
                return source;
            }

        }});
    }

    public static boolean validateName(String name) {

        // True unless the name contains at least one digit, e.g. "Jan2" gives false; a null name
        // throws NullPointerException.
        return !name.matches(".*\\d+.*");
    }
}
