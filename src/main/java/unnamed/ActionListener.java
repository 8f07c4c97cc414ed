/*
 * One listener class for MainActivity, its byte kind picking the job: 0 hands the file chooser's
 * result to the page, 1 answers the page's location prompt with the permission result, 2 reloads
 * on pull-to-refresh, 3 tells the refresh layout whether the WebView is scrolled down, and 4 pads
 * the root below the system bars and sizes their background strips.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvitix.barberias.MainActivity;

import java.util.function.Consumer;

/**
 * Implements four callback interfaces in one object, but only accept looks at kind: kind 0 reads
 * the result as an Instrumentation.ActivityResult for the file chooser, and any other kind reads
 * it as a Boolean for the location prompt. Both branches answer a callback the activity stored
 * earlier and then clear the activity's fields. The refresh, scroll and insets methods read and
 * update views on activity directly.
 */
public final class ActionListener implements Consumer<Object>, SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnChildScrollUpCallback, View.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final byte kind;

    public ActionListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object result) {
        if (kind == 0) {
            // With kind 0 the result must be an ActivityResult, or this cast throws.
            Instrumentation.ActivityResult picked = (Instrumentation.ActivityResult) result;
            ValueCallback callback = activity.filePathCallback;
            Uri[] uris = null;
            Intent data = picked.getResultData();
            // A cancelled or failed pick leaves uris null, which the WebView treats as nothing
            // chosen.
            if (picked.getResultCode() == Activity.RESULT_OK) {
                // A multiple selection comes back as ClipData, so it is checked before the single
                // data URI.
                ClipData clip = data == null ? null : data.getClipData();
                if (clip != null) {
                    uris = new Uri[clip.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clip.getItemAt(i).getUri();
                    }
                } else if (data != null && data.getData() != null) {
                    uris = new Uri[] {data.getData()};
                } else if (activity.cameraFile != null) {
                    uris = new Uri[] {FileProvider.getUriForFile(
                            activity, activity.getPackageName() + ".files", activity.cameraFile)};
                }
            }
            // The fields are cleared after answering so a later chooser starts clean and this
            // callback is never answered twice.
            if (callback != null) callback.onReceiveValue(uris);
            activity.filePathCallback = null;
            activity.cameraFile = null;
        } else {
            GeolocationPermissions.Callback callback = activity.geolocationCallback;
            // Retain false means the choice is not remembered, so the page's next location request
            // prompts again.
            if (callback != null) callback.invoke(activity.geolocationOrigin, (Boolean) result, false);
            activity.geolocationCallback = null;
            activity.geolocationOrigin = null;
        }
    }

    @Override
    public void onRefresh() {
        activity.web.reload();
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // Any scroll above 0 lets the WebView take the swipe; only at the very top does a pull
        // start a refresh.
        return activity.web.getScrollY() > 0;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Padding the view by the system bar insets keeps the content from being drawn under the
        // bars.
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        activity.barsBackground.setBarSizes(insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetBottom());
        // The insets are returned unconsumed, so the view's children still receive them.
        return insets;
    }
}
