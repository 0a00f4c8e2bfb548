package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.task.TaskFragment;

/**
 * Shows the web page whose address is given in the argument "url".
 */
public class WebViewFragment extends TaskFragment {

    private static final String URL = "url";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        WebView wvContent = (WebView) rootView.findViewById(R.id.wvContent);
        // Links open in this view, not in a browser.
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.loadUrl(getArguments().getString(URL));
        return rootView;
    }
}
