/*
 * Shows a document page in a WebView, building its address from the two values stored in Prefs
 * under "link" and "id". Any download the page starts is handed to another app.
 */
package br.com.teldazo.artf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class viewdocsnet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewdocsnet);

        WebView web = (WebView) findViewById(R.id.webViewDocs);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);

        ProgressBar p = (ProgressBar) findViewById(R.id.progressWEBDocs);
        // The path takes link and then id as its two segments, inserted without encoding.
        web.loadUrl("https://docs.example/orcamentos/" + Prefs.getString(viewdocsnet.this, "link") + "/" + Prefs.getString(viewdocsnet.this, "id"));

        // A download opens its URL through an ACTION_VIEW intent, then finish() closes this
        // screen, so going back does not return to the page.
        web.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                finish();
            }
        });

    }
}
