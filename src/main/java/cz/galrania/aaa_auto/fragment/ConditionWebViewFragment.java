package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;

/**
 * The personal data agreement (Lang GDPR_AGREEMENT_TEXT, HTML) as a whole page, opened by a tap on
 * the text of the conditions dialog. Unlike the dialog's text view, the page follows the links
 * the text holds.
 */
public class ConditionWebViewFragment extends TaskFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_condition_web_view, container, false);
        WebView wvContent = (WebView) rootView.findViewById(R.id.wvContent);
        Lang lang = LangSingleton.getInstance().getLang();
        String html = lang != null ? lang.getmGdprAgreementText() : getString(R.string.web_terms_missing);
        wvContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return rootView;
    }
}
