package com.quanelin.fitness.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;

/**
 * Shows a service agreement document in a WebView. The "brochure" extra is the server's PathFile:
 * a path on the gym's portal (Constants.COMMON_URL) or a whole URL.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String brochure = getIntent().getStringExtra("brochure");
        // A PathFile that already has an http or https scheme is used as it is; any other value,
        // e.g. "docs/agreement.pdf", is appended to COMMON_URL.
        String url = brochure != null && (brochure.startsWith("http://") || brochure.startsWith("https://"))
                ? brochure : Constants.COMMON_URL + brochure;

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links in the document open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
