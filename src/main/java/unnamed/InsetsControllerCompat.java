/*
 * Shows and hides the system bars: kind 1 through the window's WindowInsetsController (API 30 and
 * up), kind 0 through the decor view's older system UI flags.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Both show and hide branch on kind: kind 1 calls the window's WindowInsetsController, which
 * exists only from API 30, and kind 0 edits the decor view's system UI flags through the holder.
 */
public class InsetsControllerCompat {
    /**
     * IMMERSIVE_STICKY lets a swipe show the bars for a moment without leaving the hidden state.
     */
    private static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    public final Window window;
    public final ViewHolder holder;
    public final byte kind;

    public InsetsControllerCompat(Window window, ViewHolder holder, byte kind) {
        this.window = window;
        this.holder = holder;
        this.kind = kind;
    }

    public void show() {
        if (kind == 1) {
            window.getInsetsController().show(WindowInsets.Type.systemBars());
        } else {
            // Only the three hide flags are cleared; any other system UI flags stay as they were.
            holder.view.setSystemUiVisibility(holder.view.getSystemUiVisibility() & ~HIDE_FLAGS);
        }
    }

    public void hide() {
        if (kind == 1) {
            WindowInsetsController controller = window.getInsetsController();
            // Swipe-to-show-transient matches the sticky behaviour of the older flag path.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsets.Type.systemBars());
        } else {
            holder.view.setSystemUiVisibility(holder.view.getSystemUiVisibility() | HIDE_FLAGS);
        }
    }
}
