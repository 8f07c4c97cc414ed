/*
 * Fullscreen video, the system bars' insets and background, and the JavaScript bridge.
 */
package com.calvitix.barberias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.view.InsetsController;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;

import com.calvitix.barberias.equipo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import unnamed.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class FullscreenBarsTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * The cast reaches the platform InsetsController's requested visible types. The masked value
     * must equal the whole systemBars mask, so this returns true only when every system bar is
     * requested visible.
     */
    private boolean barsRequested() {
        int visible = ((InsetsController) activity.getWindow().getInsetsController()).getRequestedVisibleTypes();
        return (visible & WindowInsets.Type.systemBars()) == WindowInsets.Type.systemBars();
    }

    @Test
    public void fullscreenShowsTheViewAndHidesTheBarsUntilItEnds() {
        WebChromeClient chrome = shadowOf(activity.web).getWebChromeClient();
        List<String> hidden = new ArrayList<>();
        View video = new View(activity);
        // The first custom view fills the fullscreen container, hides the bars and sets window
        // flag 128.
        chrome.onShowCustomView(video, () -> hidden.add("first"));
        assertEquals(View.VISIBLE, activity.fullscreenContainer.getVisibility());
        assertEquals(video, activity.fullscreenContainer.getChildAt(0));
        assertFalse(barsRequested());
        assertTrue(shadowOf(activity.getWindow()).getFlag(128));
        // A second show while one is already up is refused at once through its own callback, and
        // the first view stays.
        chrome.onShowCustomView(new View(activity), () -> hidden.add("second"));
        assertEquals(List.of("second"), hidden);
        chrome.onHideCustomView();
        // The first hide ends the first view and calls its callback; the second hide finds nothing
        // and changes nothing, so "first" is recorded once.
        chrome.onHideCustomView();
        assertEquals(List.of("second", "first"), hidden);
        assertEquals(View.GONE, activity.fullscreenContainer.getVisibility());
        assertEquals(0, activity.fullscreenContainer.getChildCount());
        assertTrue(barsRequested());
        // Ending fullscreen restores the bars and clears flag 128 again.
        assertFalse(shadowOf(activity.getWindow()).getFlag(128));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rootIsPaddedBelowTheBarsAndPaintsThem() {
        View root = activity.findViewById(R.id.root);
        // Insets of 50 on top and 80 at the bottom become the root's top and bottom padding.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 50, 0, 80)).build());
        assertEquals(50, root.getPaddingTop());
        assertEquals(80, root.getPaddingBottom());
        Bitmap bitmap = Bitmap.createBitmap(10, 400, Bitmap.Config.ARGB_8888);
        activity.barsBackground.setBounds(0, 0, 10, 400);
        activity.barsBackground.draw(new Canvas(bitmap));
        int bg = activity.getColor(R.color.ab_bg);
        // On a 400 pixel high bitmap, the status strip covers rows 0 to 49 and row 50 stays
        // transparent. The nav strip starts at 400 - 80 = 320, so row 319 is clear and row 320 is
        // painted.
        assertEquals(bg, bitmap.getPixel(5, 49));
        assertEquals(0, bitmap.getPixel(5, 50));
        assertEquals(0, bitmap.getPixel(5, 319));
        assertEquals(bg, bitmap.getPixel(5, 320));
    }

    @Test
    public void bridgeShowsTheKeyboardOnTheUiThread() throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(activity.web).getJavascriptInterface("CalvitixApp");
        // Calls the bridge from a plain thread, as a page's JavaScript call would arrive. The
        // keyboard only shows after the main looper runs, so the bridge posts the work to the UI
        // thread.
        Thread javaBridgeThread = new Thread(bridge::showKeyboard);
        javaBridgeThread.start();
        javaBridgeThread.join();
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }
}
