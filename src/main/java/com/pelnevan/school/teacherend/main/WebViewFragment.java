/*
 * Shows a server page inside a drawer section. setView stores a string resource id in the
 * fragment's arguments, and onCreateView finds the WebView and loads that page through
 * WebViewActivity.loadPage. A subclass such as LogsheetFragment overrides getPath to fix its page
 * instead of reading the arguments.
 */
package com.pelnevan.school.teacherend.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A drawer section that shows one server page. setView picks the page from the section title.
 */
public class WebViewFragment extends Fragment {
    WebView webView;

    public WebViewFragment() {
    }

    public static WebViewFragment setView(String title) {
        // Any title not matched below falls back to the observation page.
        int path = R.string.observationurl;
        if (title.equals("Achievement"))
            path = R.string.achievementurl;
        else if (title.equals("Daily Work Reports"))
            path = R.string.dailyreporturl;
        else if (title.equals("Notification"))
            path = R.string.studentnotificationurl;
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        // Keeping the id in the arguments Bundle lets the choice survive the framework recreating
        // the fragment.
        args.putInt("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    int getPath() {
        return getArguments().getInt("path");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        refreshDetails();
        return view;
    }

    /**
     * Works only after onCreateView has set webView.
     */
    public void refreshDetails() {
        WebViewActivity.loadPage(getActivity(), webView, getString(getPath()));
    }
}
