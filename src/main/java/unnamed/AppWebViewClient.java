/*
 * Keeps allowed https links in the WebView and hands every other link to another app; shows the
 * load bar while a page loads, stops the refresh spinner when it finishes, remembers the base of
 * an allowed panel page as "panel" in "plataforma", and shows the offline view when the page
 * itself fails to load.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calvitix.barberias.MainActivity;
import com.calvitix.barberias.equipo.R;

public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (AppLinks.isAllowed(activity, uri)) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.refreshLayout.post(new AppTask(activity.refreshLayout, (byte) 4));
        int panelAt = url.indexOf("/panel/");
        if (panelAt >= 0 && AppLinks.isAllowed(activity, Uri.parse(url))) {
            activity.getSharedPreferences("plataforma", Context.MODE_PRIVATE).edit()
                    .putString("panel", url.substring(0, panelAt + 1)).apply();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) activity.offlineView.setVisibility(View.VISIBLE);
    }
}
