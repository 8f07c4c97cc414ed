/*
 * The allowed-hosts refresh and the news job against the panel stand-in.
 */
package com.calvitix.barberias;

import static com.calvitix.barberias.LaunchTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;
import unnamed.AppTask;

@RunWith(RobolectricTestRunner.class)
public class PanelNewsTest {
    private final SharedPreferences plat = RuntimeEnvironment.getApplication().getSharedPreferences("plataforma", Context.MODE_PRIVATE);

    /**
     * Polls every 20 ms and fails with "timed out" once 10 seconds pass without the condition
     * holding.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void launchRefreshesTheAllowedHosts() throws Exception {
        // Host names in mixed case, a duplicate and an invalid one are expected to be stored
        // lowercased, once each and without the invalid entry: four entries become two.
        try (PanelServer server = new PanelServer(Map.of("/api/v1/app",
                "{\"webs\":[\"B.Example\",\"c.example\",\"b.example\",\"bad host!\"]}"))) {
            launch(null);
            await(() -> plat.getStringSet("webs", Set.of()).size() == 2);
            assertEquals(Set.of("b.example", "c.example"), plat.getStringSet("webs", null));
        }
    }

    /**
     * Runs AppTask kind 2 on the calling thread against a stored set of old.example and returns
     * the set as stored afterwards.
     */
    private Set<String> refreshWith(Map<String, String> bodies) throws Exception {
        try (PanelServer server = new PanelServer(bodies)) {
            new AppTask(launch(null, "old.example"), (byte) 2).run();
            return plat.getStringSet("webs", null);
        }
    }

    @Test
    public void refreshKeepsTheSetUnlessTheAnswerHoldsWebs() throws Exception {
        // A missing answer or one without webs keeps the old set, while an empty webs list
        // replaces it with an empty set.
        assertEquals(Set.of("old.example"), refreshWith(Map.of()));
        assertEquals(Set.of("old.example"), refreshWith(Map.of("/api/v1/app", "{\"otras\":[]}")));
        assertEquals(Set.of(), refreshWith(Map.of("/api/v1/app", "{\"webs\":[]}")));
    }

    private List<Notification> runNewsJob(String news) throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        manager.cancelAll();
        // Notifications are cleared first so only this run's count is returned. A null news body
        // means the server answers nothing for the news path.
        try (PanelServer server = new PanelServer(news == null ? Map.of() : Map.of("/api/v1/novedades", news))) {
            NewsJob job = Robolectric.setupService(NewsJob.class);
            // onStartJob returning true means the job keeps working after it returns, so the
            // helper waits until the job reports itself finished.
            assertTrue(job.onStartJob(null));
            await(() -> shadowOf(job).getIsJobFinished());
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void newsJobPostsEachNewItemOnce() throws Exception {
        String two = "{\"novedades\":[{\"id\":6,\"titulo\":\"Cita nueva\",\"ruta\":\"/citas/hoy\"},"
                + "{\"id\":7,\"titulo\":\"Cita anulada\",\"ruta\":\"/citas/ayer\"}]}";
        // With no panel stored yet, news on the server posts nothing.
        assertEquals(0, runNewsJob(two).size());
        plat.edit().putString("panel", "https://b.example/").putStringSet("webs", Set.of("b.example")).commit();
        assertEquals(0, runNewsJob(null).size());
        // With a panel set, each item posts one notification. Tapping it opens MainActivity with
        // the item's route in the open extra.
        List<Notification> posted = runNewsJob(two);
        Set<String> routes = new HashSet<>();
        for (Notification notification : posted) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            routes.add(tap.getStringExtra("open"));
        }
        assertEquals(Set.of("/citas/hoy", "/citas/ayer"), routes);
        // Ids already posted are not posted again, so only a new id, 8 in place of 6, yields one
        // notification.
        assertEquals(0, runNewsJob(two).size());
        assertEquals(1, runNewsJob(two.replace("\"id\":6", "\"id\":8")).size());
    }
}
