/*
 * Which links the app opens itself: https to the panel or to a host of the "webs" set that the
 * allowed-hosts refresh keeps in the "plataforma" preferences; and the origin of the remembered
 * panel.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.Locale;

public final class AppLinks {
    public static final Uri DEFAULT_URI = Uri.parse("https://panel.example/");

    public static boolean isAllowed(Context context, Uri uri) {
        String host = uri.getHost();
        if (!"https".equals(uri.getScheme()) || host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(DEFAULT_URI.getHost()) || context.getSharedPreferences("plataforma", Context.MODE_PRIVATE)
                .getStringSet("webs", Collections.emptySet()).contains(host);
    }

    /** The origin of the remembered panel with a trailing '/', e.g. "https://b.example/", or null. */
    public static String getBaseUrl(Context context) {
        String panel = context.getSharedPreferences("plataforma", Context.MODE_PRIVATE).getString("panel", null);
        if (panel == null) return null;
        Uri uri = Uri.parse(panel);
        return isAllowed(context, uri) ? "https://" + uri.getEncodedAuthority() + "/" : null;
    }
}
