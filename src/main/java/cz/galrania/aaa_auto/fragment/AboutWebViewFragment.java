/*
 * Shows the terms of use as HTML in a WebView, taking the text from the loaded Lang and falling
 * back to a resource string when no Lang is loaded.
 */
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
 * The terms of use (Lang TERMS_OF_USE, HTML), opened from the search screen's menu.
 */
public class AboutWebViewFragment extends TaskFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_web_view, container, false);
        WebView wvContent = (WebView) rootView.findViewById(R.id.wvContent);
        Lang lang = LangSingleton.getInstance().getLang();
        // The fallback applies only when no Lang is loaded; otherwise the Lang's own value is used
        // as it is.
        String html = lang != null ? lang.getTermsOfUse() : getString(R.string.web_terms_missing);
        // With a null base URL, the markup loads with about:blank as its base and is declared as
        // UTF-8 HTML.
        wvContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return rootView;
    }
}
