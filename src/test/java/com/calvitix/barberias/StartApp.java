/*
 * The start example, kept out of the normal test run: starts the panel stand-in with the hosts it
 * is given (-Dwebs=a,b), launches MainActivity through its lifecycle with an optional remembered
 * panel (-Dpanel=...) and deep-link route (-Dopen=...), and prints what the app shows.
 */
package com.calvitix.barberias;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Builds {"webs":[...]} from -Dwebs split on commas; without the property, the array holds
        // one empty entry.
        String webs = new JSONObject().put("webs", new JSONArray(System.getProperty("webs", "").split(","))).toString();
        SharedPreferences plat = RuntimeEnvironment.getApplication().getSharedPreferences("plataforma", Context.MODE_PRIVATE);
        // Without -Dpanel, putString gets null, which removes the remembered panel.
        plat.edit().putString("panel", System.getProperty("panel")).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("open", System.getProperty("open"));
        try (PanelServer server = new PanelServer(Map.of("/api/v1/app", webs))) {
            // setup() drives the activity to resumed, and its launch starts the background refresh
            // of allowed hosts.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            System.out.println("Loaded:     " + shadowOf(activity.web).getLastLoadedUrl());
            // Waits up to 10 seconds, polling every 50 ms, for the refresh to store webs. Unlike a
            // failing wait, it simply carries on and prints whatever is there.
            for (long end = System.currentTimeMillis() + 10000; !plat.contains("webs") && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            System.out.println("Visible:    web=" + shown(activity.web) + " progress=" + shown(activity.progressBar)
                    + " offline=" + shown(activity.offlineView) + " fullscreen=" + shown(activity.fullscreenContainer));
            System.out.println("plataforma: " + plat.getAll());
            // Prints the scheduled news job, or null if none is pending.
            System.out.println("Pending:    " + activity.getSystemService(JobScheduler.class).getPendingJob(NewsJob.JOB_ID));
        }
    }

    private static boolean shown(View view) {
        // isShown also requires every ancestor to be visible and attached, not just the view
        // itself.
        return view.isShown();
    }
}
