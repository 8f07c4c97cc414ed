/*
 * The object pages reach as window.CalvitixApp. The WebView calls it on a background thread, so
 * each call posts its work to the UI thread.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.calvitix.barberias.MainActivity;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showKeyboard() {
        activity.runOnUiThread(new AppTask(activity.web, (byte) 3));
    }
}
