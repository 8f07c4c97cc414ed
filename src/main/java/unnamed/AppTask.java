/*
 * A Runnable whose byte kind selects one job to run on its payload. Kind 0 runs the deferred work
 * of a ComponentBaseActivity, and kind 1 runs a holder's runnable once. Kind 2 fetches the
 * allowed-hosts list over HTTP and stores it in the "plataforma" preferences, kind 3 shows the
 * soft keyboard for a view, and any other kind acts on a SwipeRefreshLayout. MainActivity starts
 * kind 2 on a background thread. Any Throwable, checked or not, leaves run() unchanged through
 * sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvitix.barberias.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppTask implements Runnable {
    /**
     * Must match the payload's type; a mismatched pair fails with ClassCastException when run.
     */
    public final byte kind;
    public final Object payload;

    public AppTask(Object payload, byte kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            byte type = this.kind;
            Object data = this.payload;
            switch (type) {
                case 0:
                    ComponentBaseActivity.runDeferred((ComponentBaseActivity) data);
                    return;
                case 1:
                    RunnableHolder holder = (RunnableHolder) data;
                    Runnable currentRunnable = holder.runnable;
                    if (currentRunnable != null) {
                        currentRunnable.run();
                        // The runnable is cleared only after it returns normally, so if it throws
                        // it stays set in the holder.
                        holder.runnable = null;
                    }
                    return;
                case 2:
                    MainActivity activity = (MainActivity) data;
                    Context applicationContext = activity.getApplicationContext();
                    applicationContext.getClass();
                    // This does blocking network I/O on the calling thread, so kind 2 must not run
                    // on the main thread.
                    URL url = new URL("https://panel.example/api/v1/app");
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.getClass();
                    HttpURLConnection connection = (HttpURLConnection) urlConnection;
                    // Connect and read are each limited to 10 seconds.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Redirects are not followed; a 3xx answer is not 200, so nothing is stored.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("User-Agent", "BarberiasGestion/1.0.0 (Android)");
                    JSONObject json = null;
                    try {
                        // Only status 200 is read; any other status leaves json null and the
                        // preferences untouched.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream body = connection.getInputStream();
                            body.getClass();
                            InputStreamReader inputStreamReader = new InputStreamReader(body, StandardCharsets.UTF_8);
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                            String jsonText;
                            try {
                                jsonText = IoUtils.readText(bufferedReader);
                            } catch (Throwable th) {
                                IoUtils.closeFinally(bufferedReader, th);
                                throw th;
                            }
                            // The reader is closed on both the failure and success paths, passing
                            // the failure along when there is one.
                            IoUtils.closeFinally(bufferedReader, null);
                            json = new JSONObject(jsonText);
                        }
                    } catch (Exception e) {
                        // Sin respuesta válida no se actualiza nada.
                    } finally {
                        connection.disconnect();
                    }
                    if (json != null) {
                        JSONArray webs = json.optJSONArray("webs");
                        // A missing or non-array "webs" entry changes nothing, while an empty
                        // array stores an empty set.
                        if (webs != null) {
                            Pattern hostPattern = Pattern.compile("^[a-z0-9.-]{1,253}$");
                            int length = webs.length();
                            IntRange indices;
                            if (length <= Integer.MIN_VALUE) {
                                indices = IntRange.EMPTY;
                            } else {
                                indices = new IntRange(0, length - 1, 1);
                            }
                            ArrayList hosts = new ArrayList(CollectionUtils.collectionSize(indices));
                            Iterator it = indices.iterator();
                            while (((IntIterator) it).hasNext) {
                                IntIterator intIterator = (IntIterator) it;
                                int index = intIterator.next;
                                // Each step takes next, then either ends at last or advances by
                                // step; for 3 entries the indices are 0, 1 and 2, and hasNext
                                // turns false after 2.
                                if (index == intIterator.last) {
                                    if (!intIterator.hasNext) {
                                        throw new NoSuchElementException();
                                    }
                                    intIterator.hasNext = false;
                                } else {
                                    intIterator.next = intIterator.step + index;
                                }
                                String s = webs.optString(index);
                                Locale locale = Locale.ROOT;
                                // Lowercasing with Locale.ROOT keeps the result independent of the
                                // device language; "Example.COM" becomes "example.com" and passes.
                                String name = s.toLowerCase(locale);
                                hosts.add(name);
                            }
                            ArrayList arrayList = new ArrayList();
                            for (Object element : hosts) {
                                String host = (String) element;
                                if (hostPattern.matcher(host).matches()) {
                                    arrayList.add(element);
                                }
                            }
                            int count = arrayList.size();
                            Set checked;
                            // No hosts gives the shared empty set, one gives a singleton, and more
                            // give a LinkedHashSet that keeps first-seen order and drops
                            // duplicates.
                            if (count != 0) {
                                if (count != 1) {
                                    checked = new LinkedHashSet(IoUtils.mapCapacity(arrayList.size()));
                                    int size = arrayList.size();
                                    for (int j = 0; j < size; j++) {
                                        checked.add(arrayList.get(j));
                                    }
                                } else {
                                    checked = Collections.singleton(arrayList.get(0));
                                }
                            } else {
                                checked = Collections.emptySet();
                            }
                            SharedPreferences preferences = applicationContext.getSharedPreferences("plataforma", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = preferences.edit();
                            // The whole set replaces any previous "webs" value, and apply() writes
                            // it asynchronously.
                            SharedPreferences.Editor putStringSet = edit.putStringSet("webs", checked);
                            putStringSet.apply();
                        }
                    }
                    return;
                case 3:
                    View view = (View) data;
                    InputMethodManager imm =
                            (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Flags 0 asks for the keyboard with no extra options.
                    imm.showSoftInput(view, 0);
                    return;
                default:
                    SwipeRefreshLayout layout = (SwipeRefreshLayout) data;
                    layout.setRefreshing(false);
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** Relanza cualquier Throwable sin declararlo. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave run() without being declared or
        // wrapped.
        throw (T) thrown;
    }
}
