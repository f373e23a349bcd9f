/*
 * Shows the page at AppConfig.privacyLink in a WebView with JavaScript enabled. Its WebViewClient
 * keeps http and https links inside the WebView, hands any other scheme to another app through
 * ACTION_VIEW, and shows load errors as toasts. Back closes the screen.
 */
package com.zennotec.callernameannoucer.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.api.AppConfig;

public class WebActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https URLs itself. True means the
                // link was handed to another app, or a toast was shown because no app could take
                // it.
                boolean override = false;
                // Non-web links are handed to other apps
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    override = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(WebActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                }
                return override;
            }
        });
        // Loads the link as AppConfig holds it when the screen opens, which may be the value from
        // an applied splash JSON.
        webView.loadUrl(AppConfig.privacyLink);
    }

}
