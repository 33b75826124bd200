/*
 * Loads the page whose URL the starting intent passes under WebViewURLActivity_URL into a WebView,
 * with built-in zoom controls and a fade transition on opening.
 */
package com.ellatro.iproof.result;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.ellatro.iproof.R;

public class WebViewURLActivity extends AppCompatActivity
{
    @Override
    public void onCreate(final Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        setContentView(R.layout.web_view_url);

        final Bundle extra = getIntent().getExtras();
        // The extras must be present, since getString is called on them directly.
        final String url = extra.getString("WebViewURLActivity_URL");
        final WebView webview = (WebView)findViewById(R.id.webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.loadUrl(url);
    }
}
