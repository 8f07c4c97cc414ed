/*
 * The WebView's chrome: load progress, fullscreen video in the fullscreen container with the
 * system bars hidden and the screen kept on, the page's file chooser as a dialog of pick sources
 * built from its accept types, and the page's location prompt answered from the app's permission.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calvitix.barberias.MainActivity;

import java.util.ArrayList;

/**
 * Writes its state into fields of MainActivity that other classes read. The fullscreen view and
 * its callback go to activity.customView and customViewCallback, which BackDispatcher checks. The
 * chooser's callback goes to activity.filePathCallback for ActionListener to answer. A location
 * prompt without permission is parked in geolocationCallback and geolocationOrigin until
 * geoPermLauncher's result arrives.
 */
public final class AppChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one fullscreen view at a time: a second one is told hidden at once.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        activity.customViewCallback = callback;
        activity.fullscreenContainer.addView(view);
        activity.fullscreenContainer.setVisibility(View.VISIBLE);
        Window window = activity.getWindow();
        ViewHolder holder = new ViewHolder(window.getDecorView());
        // API 35 (VANILLA_ICE_CREAM) gets its own controller class; API 30 (R) to 34 use the
        // insets controller, kind 1, and older ones the system UI flags, kind 0.
        int sdk = Build.VERSION.SDK_INT;
        (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                ? new InsetsControllerApi35(window, holder, (byte) 1)
                : new InsetsControllerCompat(window, holder, sdk >= Build.VERSION_CODES.R ? (byte) 1 : (byte) 0)).hide();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onHideCustomView() {
        activity.exitFullscreen();
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        activity.filePathCallback = callback;
        OptionList options = new OptionList();
        ArrayList<String> mimeTypes = new ArrayList<>();
        for (String accept : params.getAcceptTypes()) {
            for (String type : accept.split(",")) {
                type = type.trim();
                // Blank pieces are dropped, so an accept list with only an empty entry adds
                // nothing.
                if (type.isEmpty()) continue;
                mimeTypes.add(type);
                if (type.startsWith("image/") || type.startsWith("video/")) {
                    add(options, PickSource.GALLERY);
                    add(options, type.startsWith("image/") ? PickSource.PHOTO : PickSource.VIDEO);
                } else {
                    add(options, PickSource.FILES);
                }
            }
        }
        // With no usable type, every PickSource is offered in enum order.
        if (mimeTypes.isEmpty()) {
            for (PickSource source : PickSource.values()) options.add(source);
        }
        CharSequence[] labels = new CharSequence[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(options.get(i).labelResId);
        }
        boolean multiple = params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        new AlertDialog.Builder(activity)
                .setItems(labels, new PickOptionListener(activity, options, mimeTypes, multiple))
                .setOnCancelListener(dialog -> {
                    if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null);
                    activity.filePathCallback = null;
                })
                .show();
        // True means the app owns the request and must answer filePathCallback, either here on
        // cancel or through the picker's result.
        return true;
    }

    private static void add(OptionList options, PickSource source) {
        // Skips sources already present, so each appears once, in the order first needed.
        if (!options.contains(source)) options.add(source);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Either fine or coarse location is enough to allow the page at once, without a prompt.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
            return;
        }
        activity.geolocationCallback = callback;
        activity.geolocationOrigin = origin;
        // The stored callback and origin are what ActionListener's non-file branch answers when
        // the permission result comes back.
        activity.geoPermLauncher.launch(null);
    }
}
