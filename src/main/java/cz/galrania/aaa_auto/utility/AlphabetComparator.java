/*
 * Orders ShopDb entries alphabetically by name for the device's default locale.
 */
package cz.galrania.aaa_auto.utility;

import cz.galrania.aaa_auto.entity.ShopDb;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AlphabetComparator implements Comparator<ShopDb> {

    @Override
    public int compare(ShopDb lhs, ShopDb rhs) {

        Collator myCollator = Collator.getInstance(Locale.getDefault());
        // Primary strength ignores case and accent differences, so "Auto" and "auto" compare as
        // equal; a new Collator is built on every comparison.
        myCollator.setStrength(Collator.PRIMARY);
        return myCollator.compare(lhs.getName(), rhs.getName());
    }
}
