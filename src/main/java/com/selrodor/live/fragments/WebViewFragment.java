/*
 * Shows a web page under a toolbar title, both taken from the arguments set by newInstance or
 * Factory.create. onCreateView inflates the layout, then onViewCreated fills in the title,
 * configures the WebView and loads the URL, so the URL argument must be present by then.
 */
package com.selrodor.live.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.ViewIds;

public final class WebViewFragment extends CueDataFragment {
    /**
     * An arbitrary URL to load.
     */
    private final String getUrl() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String url = arguments.getString("arg:url");
            if (url != null) {
                return url;
            }
        }
        // Reached when there are no arguments or no URL, because the page cannot load without one.
        throw new IllegalStateException("URL is not set");
    }

    /**
     * Title to be displayed in the toolbar.
     */
    private final String getToolbarTitle() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString("arg:title") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_webview, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(ViewIds.cue_toolbar_title);
        // A missing title gives null, which leaves the toolbar text empty.
        title.setText(getToolbarTitle());

        WebView webView = view.findViewById(ViewIds.cue_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Together with the wide viewport setting, pages are laid out at their own viewport width
        // and zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(getUrl());
    }

    @Override
    protected void prepareActionBar(androidx.appcompat.app.ActionBar actionbar) {
        super.prepareActionBar(actionbar);
        // Swaps the up arrow for a menu drawable after the base setup.
        actionbar.setHomeAsUpIndicator(DrawableIds.cue_menu_dark);
    }

    public static final Factory FACTORY = new Factory();
    public static final class Factory {
        private Factory() {}

        public final WebViewFragment create(String url, String title) {
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle(2);
            bundle.putString("arg:url", url);
            bundle.putString("arg:title", title);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public static WebViewFragment newInstance(String url, String title) {
        return FACTORY.create(url, title);
    }
}
