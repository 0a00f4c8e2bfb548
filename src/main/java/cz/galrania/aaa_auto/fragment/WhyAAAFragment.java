/*
 * Fills the "why" screen: an intro text and a list title from the shared Lang object, then one
 * item_why row per '#'-separated entry of a market-specific text. The market stored in Preferences
 * picks the text: "cz", "sk", or else the Russian variant. When no Lang is loaded, the list comes
 * from bundled string resources, and the intro and title keep the text from the layout.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.RobotoTextView;

/**
 * Why aaa Fragment
 */

public class WhyAAAFragment extends TaskFragment {
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, but each onCreateView inflates a
        // fresh layout, so rows are not added twice.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_why, container, false);

        // This fragment adds no actions to the action bar.
        setHasOptionsMenu(false);

        setView();

        return mRootView;
    }

    private void setView() {
        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null){
            RobotoTextView tvWhyAAA = (RobotoTextView) mRootView.findViewById(R.id.tvWhyAAA);
            RobotoTextView tvWhyAAAListTitle = (RobotoTextView) mRootView.findViewById(R.id.tvWhyAAAListTitle);

            tvWhyAAA.setText(lang.getAaaWhy1Text());
            tvWhyAAAListTitle.setText(lang.getAaaWhy2Title());

            LinearLayout llWhyTexts = (LinearLayout) mRootView.findViewById(R.id.llWhyTexts);
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String []strings;
            Preferences pref = new Preferences(getActivity());
            // The match ignores case, so "CZ" also selects the Czech text. Any other value,
            // including an empty one, falls through to the Russian text.
            if (pref.getMarket().equalsIgnoreCase("cz")){
                // split drops trailing empty parts, so "A#B#" gives two rows. An empty middle
                // part, as in "A##B", still gives an empty row.
                strings = lang.getAaaWhy2TextCz().split("#");
            }
            else if (pref.getMarket().equalsIgnoreCase("sk")){
                strings = lang.getAaaWhy2TextSk().split("#");
            } else {
                strings = lang.getAaaWhy2TextRu().split("#");
            }

            for (int i = 0; i < strings.length; i++){
                // Each row is inflated without a parent and then appended, so the rows stack in
                // the order of the text.
                View vText = inflater.inflate(R.layout.item_why, null);
                RobotoTextView tvWhyAAAText = (RobotoTextView) vText.findViewById(R.id.tvWhyAAAText);
                // trim removes the spaces around the separators; for example, "A # B" gives rows
                // "A" and "B".
                tvWhyAAAText.setText(strings[i].trim());

                llWhyTexts.addView(vText);
            }
        }
        else {
            // Without Lang, only the list is built, from resources chosen by the same market rule.
            LinearLayout llWhyTexts = (LinearLayout) mRootView.findViewById(R.id.llWhyTexts);
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String []strings;
            Preferences pref = new Preferences(getActivity());
            if (pref.getMarket().equalsIgnoreCase("cz")){
                strings = getString(R.string.why_aaa_list_cz).split("#");
            }
            else if (pref.getMarket().equalsIgnoreCase("sk")){
                strings = getString(R.string.why_aaa_list_sk).split("#");
            } else {
                strings = getString(R.string.why_aaa_list_ru).split("#");
            }

            for (int i = 0; i < strings.length; i++){
                View vText = inflater.inflate(R.layout.item_why, null);
                RobotoTextView tvWhyAAAText = (RobotoTextView) vText.findViewById(R.id.tvWhyAAAText);
                tvWhyAAAText.setText(strings[i].trim());

                llWhyTexts.addView(vText);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
