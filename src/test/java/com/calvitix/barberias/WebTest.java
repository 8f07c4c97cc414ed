/*
 * Links, page states, panel memory, deep links and rotation, through MainActivity's own clients;
 * then the rules of AppLinks they rest on.
 */
package com.calvitix.barberias;

import static com.calvitix.barberias.LaunchTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvitix.barberias.equipo.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppLinks;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Reads back, through Robolectric's shadow, the WebViewClient that MainActivity set on its
     * WebView. The tests then call its callbacks directly, in the way the WebView would call them.
     */
    private static WebViewClient client(MainActivity activity) {
        return shadowOf(activity.web).getWebViewClient();
    }

    /**
     * Every method of this proxy returns the flag, so it acts as a request whose isForMainFrame is
     * that flag. If the client called a method that does not return a boolean, the proxy would
     * throw ClassCastException.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    /**
     * Sends a down at y 10, a move to toY and an up, all at x 50 and within 100 ms, straight to
     * the view. With toY 400 the finger travels 390 px.
     */
    private static void pull(View view, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void linksStayInTheAppOnlyForAllowedHosts() {
        // With b.example given to launch, b.example and panel.example are both expected to stay
        // inside the WebView.
        MainActivity activity = launch(null, "b.example");
        WebView web = activity.web;
        assertFalse(client(activity).shouldOverrideUrlLoading(web, "https://b.example/panel/citas"));
        assertFalse(client(activity).shouldOverrideUrlLoading(web, "https://panel.example/cuenta"));
        // Other hosts and non-web schemes must be refused. Each must go out as an ACTION_VIEW
        // intent carrying the unchanged URI.
        for (String url : new String[] {"https://otra.example/", "tel:+34600000000", "mailto:a@b.example"}) {
            assertTrue(client(activity).shouldOverrideUrlLoading(web, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }
        // With this set, Robolectric's startActivity throws when no activity resolves the intent.
        // That drives the client into its path that shows the no_app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client(activity).shouldOverrideUrlLoading(web, "tel:+34600000000"));
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
        // The last loaded URL is still the launch page, so none of the URLs above was loaded in
        // the WebView.
        assertEquals("https://panel.example/cuenta", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageStatesPullToRefreshAndOffline() {
        MainActivity activity = launch(null);
        client(activity).onPageStarted(activity.web, "https://panel.example/cuenta", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // The page is at its top, so this pull starts a refresh and reloads the WebView once.
        pull(activity.refreshLayout, 400);
        assertTrue(activity.refreshLayout.isRefreshing());
        assertEquals(1, shadowOf(activity.web).getReloadInvocations());
        client(activity).onPageFinished(activity.web, "https://panel.example/cuenta");
        // Lets work posted to the main looper run before the spinner and the refresh state are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(activity.refreshLayout.isRefreshing());

        activity.web.scrollTo(0, 300);
        // Once the page is scrolled 300 px down, the same pull must not start a refresh.
        pull(activity.refreshLayout, 400);
        assertFalse(activity.refreshLayout.isRefreshing());

        // An error on a request that is not the main frame leaves the offline view hidden. Only a
        // main-frame error shows it, at the next step.
        client(activity).onReceivedError(activity.web, request(false), null);
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        client(activity).onReceivedError(activity.web, request(true), null);
        assertEquals(View.VISIBLE, activity.offlineView.getVisibility());
        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        // The count is 2: one reload from the first pull and one from the retry button.
        assertEquals(2, shadowOf(activity.web).getReloadInvocations());
    }

    @Test
    public void anAllowedPanelPageIsRememberedForTheNextLaunch() {
        MainActivity activity = launch(null, "b.example");
        // A panel page on a host that is not allowed is not remembered.
        client(activity).onPageFinished(activity.web, "https://x.example/panel/citas");
        assertNull(activity.getSharedPreferences("plataforma", Context.MODE_PRIVATE).getString("panel", null));
        client(activity).onPageFinished(activity.web, "https://b.example/panel/citas");
        // Only the scheme and host, ending in "/", are stored under "panel" in the "plataforma"
        // preferences. The path /panel/citas is dropped.
        assertEquals("https://b.example/", activity.getSharedPreferences("plataforma", Context.MODE_PRIVATE).getString("panel", null));
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A later launch without a deep link opens the remembered base plus "panel/hoy".
        assertEquals("https://b.example/panel/hoy", shadowOf(next.web).getLastLoadedUrl());
    }

    @Test
    public void deepLinksOpenValidRoutesOfTheRememberedPanel() {
        launch("https://b.example/", "b.example");
        Intent intent = new Intent().putExtra("open", "/citas/hoy");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        WebView web = controller.get().web;
        assertEquals("https://b.example/citas/hoy", shadowOf(web).getLastLoadedUrl());
        // Both routes are refused, so the page from the first deep link stays loaded.
        for (String route : new String[] {"/Citas", "/citas?x=1"}) {
            controller.newIntent(new Intent().putExtra("open", route));
            assertEquals("https://b.example/citas/hoy", shadowOf(web).getLastLoadedUrl());
        }
        // A valid route delivered to the running activity through newIntent is loaded in place.
        controller.newIntent(new Intent().putExtra("open", "/clientes"));
        assertEquals("https://b.example/clientes", shadowOf(web).getLastLoadedUrl());

        RuntimeEnvironment.getApplication().getSharedPreferences("plataforma", Context.MODE_PRIVATE).edit().remove("panel").commit();
        // With no remembered panel, the same deep link is ignored and the app opens the
        // panel.example account page.
        MainActivity noPanel = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://panel.example/cuenta", shadowOf(noPanel.web).getLastLoadedUrl());
    }

    @Test
    public void rotationRestoresTheWebViewHistory() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get().web).pushEntryToHistory("https://panel.example/citas");
        // recreate passes through the saved instance state. The pushed entry coming back as the
        // last URL shows the history was restored rather than the start page reloaded.
        controller.recreate();
        assertEquals("https://panel.example/citas", shadowOf(controller.get().web).getLastLoadedUrl());
    }

    @Test
    public void appLinksRules() {
        Activity context = launch("https://B.example/x/y", "b.example");
        // Host matching ignores case, but the https scheme and a non-empty host are both required.
        assertTrue(AppLinks.isAllowed(context, Uri.parse("https://B.Example/a")));
        assertFalse(AppLinks.isAllowed(context, Uri.parse("http://b.example/a")));
        assertFalse(AppLinks.isAllowed(context, Uri.parse("https:///a")));
        assertEquals("https://B.example/", AppLinks.getBaseUrl(context));
        context.getSharedPreferences("plataforma", Context.MODE_PRIVATE).edit().putString("panel", "https://x.example/").commit();
        // A remembered panel on a host that is not allowed gives null, just as a missing one does.
        assertNull(AppLinks.getBaseUrl(context));
        context.getSharedPreferences("plataforma", Context.MODE_PRIVATE).edit().remove("panel").commit();
        assertNull(AppLinks.getBaseUrl(context));
    }
}
