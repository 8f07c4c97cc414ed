/*
 * The app's back rule: leave fullscreen if it shows, else go back in the WebView's history if it
 * can. It keeps the callbacks made for it and the handles that undo their registration.
 */
package unnamed;

import com.calvitix.barberias.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackDispatcher {
    public final MainActivity activity;
    public final ArrayList<BackCallback> callbacks = new ArrayList<>();
    public final CopyOnWriteArrayList<AutoCloseable> closeables = new CopyOnWriteArrayList<>();

    public BackDispatcher(MainActivity activity) {
        this.activity = activity;
    }

    /** Returns false when the rule leaves the press to the default action. */
    public boolean handleBack() {
        if (activity.customView != null) {
            activity.exitFullscreen();
            return true;
        }
        if (activity.web != null && activity.web.canGoBack()) {
            activity.web.goBack();
            return true;
        }
        return false;
    }
}
