/*
 * Large-screen variant of the "why" screen, with the same text sources and the same market rule as
 * the phone version. When Lang is loaded, list rows alternate between two columns. Without it, all
 * rows from string resources go into the first column. On resume the host activity is told to
 * highlight menu entry 3, so the host must be a MainLargeActivity.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.RobotoTextView;

/**
 * Why aaa Fragment
 */

public class WhyAAALargeFragment extends TaskFragment {
    private View mRootView;

    /**
     * Menu index passed to the host's setMenuPosition on every resume.
     */
    private final int POSITION = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_why_large, container, false);

        // This fragment adds no actions to the action bar.
        setHasOptionsMenu(false);

        setView();

        return mRootView;
    }

    private void setView() {
        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            RobotoTextView tvWhyAAA = (RobotoTextView) mRootView.findViewById(R.id.tvWhyAAA);
            RobotoTextView tvWhyAAAListTitle = (RobotoTextView) mRootView.findViewById(R.id.tvWhyAAAListTitle);

            tvWhyAAA.setText(lang.getAaaWhy1Text());
            tvWhyAAAListTitle.setText(lang.getAaaWhy2Title());

            LinearLayout llWhyTexts = (LinearLayout) mRootView.findViewById(R.id.llWhyTexts);
            // The second column receives the odd-indexed rows.
            LinearLayout llWhyTexts2 = (LinearLayout) mRootView.findViewById(R.id.llWhyTexts2);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String[] strings;
            Preferences pref = new Preferences(getActivity());
            // The match ignores case; any market other than cz or sk uses the Russian text.
            if (pref.getMarket().equalsIgnoreCase("cz")) {
                // A '#' separates entries, and trailing empty parts are dropped by split.
                strings = lang.getAaaWhy2TextCz().split("#");
            } else if (pref.getMarket().equalsIgnoreCase("sk")) {
                strings = lang.getAaaWhy2TextSk().split("#");
            } else {
                strings = lang.getAaaWhy2TextRu().split("#");
            }

            for (int i = 0; i < strings.length; i++) {
                View vText = inflater.inflate(R.layout.item_why_large, null);
                RobotoTextView tvWhyAAAText = (RobotoTextView) vText.findViewById(R.id.tvWhyAAAText);
                tvWhyAAAText.setText(strings[i].trim());

                // Even indices go to the left column and odd ones to the right. For example, 5
                // entries put rows 0, 2, 4 in llWhyTexts and rows 1, 3 in llWhyTexts2.
                if (i % 2 == 0)
                    llWhyTexts.addView(vText);
                else
                    llWhyTexts2.addView(vText);
            }
        } else {
            // Without Lang, the intro and title keep the layout text, and every row goes into
            // llWhyTexts only.
            LinearLayout llWhyTexts = (LinearLayout) mRootView.findViewById(R.id.llWhyTexts);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String[] strings;
            Preferences pref = new Preferences(getActivity());
            if (pref.getMarket().equalsIgnoreCase("cz")) {
                strings = getString(R.string.why_aaa_list_cz).split("#");
            } else if (pref.getMarket().equalsIgnoreCase("sk")) {
                strings = getString(R.string.why_aaa_list_sk).split("#");
            } else {
                strings = getString(R.string.why_aaa_list_ru).split("#");
            }

            for (int i = 0; i < strings.length; i++) {
                View vText = inflater.inflate(R.layout.item_why_large, null);
                RobotoTextView tvWhyAAAText = (RobotoTextView) vText.findViewById(R.id.tvWhyAAAText);
                // trim removes spaces left around the separators.
                tvWhyAAAText.setText(strings[i].trim());

                llWhyTexts.addView(vText);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The cast throws a ClassCastException if the hosting activity is not a MainLargeActivity.
        super.onResume();
        ((MainLargeActivity)getActivity()).setMenuPosition(POSITION);
    }
}
