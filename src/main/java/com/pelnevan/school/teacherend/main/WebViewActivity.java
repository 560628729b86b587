/*
 * Opens a full-screen WebView on a server page, and also lends its static loadPage to
 * WebViewFragment. loadPage shows a fixed offline message when no connection is found. Otherwise
 * it builds the address from the stored server url and the given path, adding the stored username,
 * password and staffid as query parameters. The up arrow in the action bar closes the activity.
 */
package com.pelnevan.school.teacherend.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;

import java.net.URLEncoder;

/**
 * Shows the server page whose path comes in the "URL" extra, under the "title" extra.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Loaded as inline HTML in place of the page when the connection check fails.
     */
    static final String NO_INTERNET_CONNECTION = "<html><body>Please Check Your Internet Connection and Try Again.</body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadPage(this, (WebView) findViewById(R.id.webview), getIntent().getStringExtra("URL"));
    }

    /**
     * Loads base url + path with the stored credentials in the query string, the way the GR
     * register page is loaded.
     */
    static void loadPage(Context context, WebView webView, String path) {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        if (!InternetConnectionCheck.checkConnection(context)) {
            webView.loadData(NO_INTERNET_CONNECTION, "text/html", "utf-8");
            return;
        }
        // Each credential defaults to an empty string when it is absent. URLEncoder form-encodes
        // characters such as & and spaces so they cannot split the query.
        SharedPreferences sh = context.getSharedPreferences("configurations", Context.MODE_PRIVATE);
        try {
            webView.loadUrl(sh.getString("url", null) + path + "?" +
                    "Username=" + URLEncoder.encode(sh.getString("username", ""), "UTF-8")
                    + "&Password=" + URLEncoder.encode(sh.getString("password", ""), "UTF-8")
                    + "&Staffid=" + URLEncoder.encode(sh.getString("staffid", ""), "UTF-8"));
        } catch (Exception e) {
            // URLEncoder.encode declares UnsupportedEncodingException; if anything in the try
            // throws, the WebView keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
