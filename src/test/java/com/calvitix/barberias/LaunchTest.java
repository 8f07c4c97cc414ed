/*
 * The launch job: MainActivity picks its start page from the remembered panel, sets up the
 * WebView and schedules the news job.
 */
package com.calvitix.barberias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.webkit.WebView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Writes the remembered panel and the allowed hosts with commit, so both are stored before the
     * activity is built. A null panel removes the key, and Set.of rejects duplicate hosts.
     */
    static MainActivity launch(String panel, String... webs) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("plataforma", Context.MODE_PRIVATE).edit()
                .putString("panel", panel).putStringSet("webs", Set.of(webs)).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchLoadsTheAccountPageWithBridgeAndJob() {
        // With no remembered panel, the account page is loaded.
        MainActivity activity = launch(null);
        WebView web = activity.web;
        assertEquals("https://panel.example/cuenta", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The WebView's user agent gets the app's name and version appended.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" BarberiasGestion/1.0.0 (Android)"));
        assertNotNull(shadowOf(web).getJavascriptInterface("CalvitixApp"));
        assertNotNull(activity.getSystemService(JobScheduler.class).getPendingJob(NewsJob.JOB_ID));
    }

    @Test
    public void launchOpensTheRememberedPanelOnlyWhenAllowed() {
        // A remembered panel whose host is in the allowed set opens at its panel/hoy page. One
        // whose host is not allowed falls back to the account page.
        assertEquals("https://b.example/panel/hoy",
                shadowOf(launch("https://b.example/", "b.example").web).getLastLoadedUrl());
        assertEquals("https://panel.example/cuenta",
                shadowOf(launch("https://x.example/", "b.example").web).getLastLoadedUrl());
    }
}
