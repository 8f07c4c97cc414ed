/*
 * The periodic job MainActivity schedules (JOB_ID). Off the main thread it asks the remembered
 * panel for its news, with the headers AppTask sends and the WebView's cookies, and posts one
 * notification for each item newer than the last one it posted; a tap opens MainActivity on the
 * item's route (extra "open").
 */
package com.calvitix.barberias;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.calvitix.barberias.equipo.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLinks;
import unnamed.IoUtils;

/**
 * Runs as a JobService whose onStartJob hands the work to a new thread and reports the job
 * finished from that thread whatever happens. postNews builds the URL from AppLinks.getBaseUrl,
 * sends the WebView's cookie string for that base, and parses the "novedades" array from a 200
 * answer. It then compares each item's "id" with the long "ultima_novedad" in the "plataforma"
 * preferences. That long is the only state kept between runs: an item is posted only when its id
 * is above it, and afterwards it is raised to the highest id posted.
 */
public final class NewsJob extends JobService {
    public static final int JOB_ID = 4201;

    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(() -> {
            try {
                postNews();
            } catch (Exception e) {
                // Sin respuesta válida no se avisa de nada.
            } finally {
                // needsReschedule false asks for no retry, so a failed run just waits for the next
                // scheduled one.
                jobFinished(params, false);
            }
        }).start();
        // True tells the system the work goes on after return, which holds only because the thread
        // always reaches jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks that a job stopped by the system not be retried.
        return false;
    }

    private void postNews() throws Exception {
        String base = AppLinks.getBaseUrl(this);
        if (base == null) return;
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "api/v1/novedades").openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // A redirect is not followed, so it arrives as a non-200 code and ends the run at the
        // status check.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "BarberiasGestion/1.0.0 (Android)");
        // These are the WebView's cookies for the panel, so the request goes out with the same
        // session the user has in the app.
        String cookies = CookieManager.getInstance().getCookie(base);
        if (cookies != null) connection.setRequestProperty("Cookie", cookies);
        JSONArray items;
        try {
            // Any non-200 status returns before the preferences are read, so the stored id stays
            // unchanged; the finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                items = new JSONObject(IoUtils.readText(reader)).getJSONArray("novedades");
            }
        } finally {
            connection.disconnect();
        }
        SharedPreferences plat = getSharedPreferences("plataforma", MODE_PRIVATE);
        // newest starts at the stored id and only grows, e.g. stored 7 and items 5, 8, 9: 5 is
        // skipped, 8 and 9 are posted, and 9 is saved.
        long lastPosted = plat.getLong("ultima_novedad", 0), newest = lastPosted;
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel is created on every run, which is allowed: an existing id keeps its channel.
        manager.createNotificationChannel(new NotificationChannel(
                "novedades", getString(R.string.news_channel), NotificationManager.IMPORTANCE_DEFAULT));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long id = item.getLong("id");
            if (id <= lastPosted) continue;
            Intent open = new Intent(this, MainActivity.class).putExtra("open", item.optString("ruta"));
            // The item id is used as the request code, so each item gets its own PendingIntent and
            // its own "open" extra instead of replacing another item's.
            PendingIntent tap = PendingIntent.getActivity(this, (int) id, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this, "novedades")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(item.optString("titulo"))
                    .setContentIntent(tap)
                    .setAutoCancel(true)
                    .build();
            // The same id keys the notification, so posting an item again replaces its old
            // notification rather than adding a second one.
            manager.notify((int) id, notification);
            newest = Math.max(newest, id);
        }
        plat.edit().putLong("ultima_novedad", newest).apply();
    }
}
