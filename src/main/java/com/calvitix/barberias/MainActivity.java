/*
 * Hosts the whole app in one WebView. onCreate first picks a start URL from the panel remembered
 * in the "plataforma" preferences and starts a background AppTask that refreshes the allowed-hosts
 * list. It then wires the layout views, pull-to-refresh, the system-bar background and the insets
 * listener, and configures the WebView with JavaScript, a bridge object and its two clients. Next
 * it registers back handling and a periodic job. Finally it loads a deep-link route, restored
 * WebView state or the home URL, in that order of preference. onNewIntent reuses openDeepLink for
 * an instance that is already open, and onDestroy and exitFullscreen clear the callback fields
 * that onCreate never sets.
 */
package com.calvitix.barberias;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvitix.barberias.equipo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import unnamed.ActionListener;
import unnamed.AppChromeClient;
import unnamed.AppLinks;
import unnamed.AppTask;
import unnamed.AppWebViewClient;
import unnamed.BackCallback;
import unnamed.BackDispatcher;
import unnamed.BackHandlerLink;
import unnamed.BackStack;
import unnamed.CallbackQueue;
import unnamed.ComponentBaseActivity;
import unnamed.ComponentProvider;
import unnamed.ContractOptions;
import unnamed.InsetsControllerApi35;
import unnamed.InsetsControllerCompat;
import unnamed.JsBridge;
import unnamed.LifecycleBackObserver;
import unnamed.LifecycleState;
import unnamed.LifecycleTracker;
import unnamed.NullChecks;
import unnamed.RequestPermissionContract;
import unnamed.ResultLauncher;
import unnamed.RetryClickListener;
import unnamed.Strings;
import unnamed.SystemBarsDrawable;
import unnamed.ViewHolder;
import unnamed.WindowInsetsListeners;

public final class MainActivity extends ComponentBaseActivity {

    public WebView web;
    public ProgressBar progressBar;
    public View offlineView;
    public FrameLayout fullscreenContainer;
    public SwipeRefreshLayout refreshLayout;
    public SystemBarsDrawable barsBackground;

    /**
     * Pending file-chooser result; onDestroy answers it with null so the page gets a cancelled
     * result, then drops the reference.
     */
    public ValueCallback filePathCallback;
    /**
     * Non-null while a page shows fullscreen content; exitFullscreen uses this as its only trigger
     * and nulls it together with customViewCallback.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public File cameraFile;
    public GeolocationPermissions.Callback geolocationCallback;
    public String geolocationOrigin;

    public String panelUrl;
    /**
     * Start page chosen in onCreate; it is loaded only when neither a deep link nor saved WebView
     * state applies.
     */
    public Uri homeUri;
    public boolean webReady;
    public String lastUrl;
    public boolean pendingReset;

    /**
     * All three launchers are field initializers, so they are registered while the activity is
     * constructed, before onCreate runs.
     */
    public final ResultLauncher notificationPermLauncher =
            this.register(new RequestPermissionContract(), new ContractOptions((byte) 1));
    public final ResultLauncher fileChooserLauncher =
            this.register(new ActionListener(this, (byte) 0), new ContractOptions((byte) 0));
    public final ResultLauncher geoPermLauncher =
            this.register(new ActionListener(this, (byte) 1), new ContractOptions((byte) 2));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // El panel recordado se lee antes de elegir la página inicial.
        SharedPreferences plat = this.getSharedPreferences("plataforma", MODE_PRIVATE);
        String panel = plat.getString("panel", null);
        if (panel != null) {
            Uri panelUri = Uri.parse(panel);
            // Un panel que ya no es válido se descarta y se usa la página de cuenta.
            if (!AppLinks.isAllowed(this, panelUri)) {
                panel = null;
            }
        }
        // No separator is added, so a stored base B becomes B + "panel/hoy"; B must already end
        // with '/' for this to form a path, and without a usable panel the account page is the
        // start.
        Uri startUri = Uri.parse(panel != null ? panel.concat("panel/hoy") : "https://panel.example/cuenta");
        this.homeUri = startUri;

        // En segundo plano: descarga la lista de webs permitidas y la guarda en SharedPreferences.
        (new Thread(new AppTask(this, (byte) 2))).start();

        // The preferences thread above touches only the application context and preferences, so it
        // can start before any view exists.
        this.setContentView(R.layout.activity_main);
        this.web = this.findViewById(R.id.web);
        this.progressBar = this.findViewById(R.id.progress);
        this.offlineView = this.findViewById(R.id.offline);
        this.fullscreenContainer = this.findViewById(R.id.fullscreen);
        this.findViewById(R.id.retry).setOnClickListener(new RetryClickListener(this));

        // Pull-to-refresh con los colores de la marca.
        this.refreshLayout = this.findViewById(R.id.refresh);
        this.refreshLayout.setColorSchemeResources(R.color.ab_primary);
        this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.ab_brand);
        this.refreshLayout.setOnRefreshListener(new ActionListener(this, (byte) 2));
        // The callback tells the layout whether the content can still scroll up; while it says
        // yes, a downward pull scrolls the page instead of starting a refresh.
        this.refreshLayout.setOnChildScrollUpCallback(new ActionListener(this, (byte) 3));
        // Fondo de barras del sistema con el color de fondo de la app.
        this.barsBackground = new SystemBarsDrawable(this.getColor(R.color.ab_bg), this.getColor(R.color.ab_bg));
        View root = this.findViewById(R.id.root);
        root.setBackground(barsBackground);
        View insetsRoot = this.findViewById(R.id.root);
        ActionListener insetsListener = new ActionListener(this, (byte) 4);
        // Insets are handled on the root view that also carries the system-bar drawable.
        WindowInsetsListeners.setListener(insetsRoot, insetsListener);

        WebView.setWebContentsDebuggingEnabled(false);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (this.web == null) {
            NullChecks.throwNotInitialized("web");
            throw null;
        }
        this.web.setBackgroundColor(this.getColor(R.color.ab_bg));
        WebSettings settings = this.web.getSettings();
        // JavaScript and DOM storage are required by the web panel; file and content access are
        // off, so pages cannot load file: or content: URLs.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // With multiple windows off, window.open and target=_blank links load in this same WebView
        // instead of requesting a new one.
        settings.setSupportMultipleWindows(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // The default user agent is kept and the app token is appended; it is the same token
        // AppTask sends as its User-Agent header.
        String ua = settings.getUserAgentString() + " BarberiasGestion/1.0.0 (Android)";
        settings.setUserAgentString(ua);

        JsBridge bridge = new JsBridge(this);
        // The bridge is reachable as window.CalvitixApp from every page this WebView loads, which
        // works only because JavaScript was enabled above.
        this.web.addJavascriptInterface(bridge, "CalvitixApp");

        AppWebViewClient client = new AppWebViewClient(this);
        this.web.setWebViewClient(client);
        this.web.setWebChromeClient(new AppChromeClient(this));

        // Registra el manejo del botón atrás mientras la Activity no esté destruida.
        ComponentProvider provider = (ComponentProvider) this.componentProvider.get();
        BackDispatcher backDispatcher = new BackDispatcher(this);
        LifecycleTracker lifecycle = this.lifecycleRegistry;
        // Back handling is registered only while the lifecycle is not DESTROYED; otherwise the
        // whole block is skipped.
        if (lifecycle.state != LifecycleState.DESTROYED) {
            BackHandlerLink link = new BackHandlerLink(backDispatcher, this);
            BackCallback backCallback = new BackCallback(backDispatcher, link);
            ((ArrayList) backDispatcher.callbacks).add(backCallback);
            // The callback starts disabled, so back presses take the default path until something
            // enables it.
            backCallback.setEnabled(false);
            BackStack backStack = provider.getComponent().backStack;
            // The registered set makes this idempotent: a second add returns false and the
            // callback is not queued twice.
            if (backStack.registered.add(backCallback)) {
                CallbackQueue queue = backStack.queue;
                if (backCallback.dispatcher != null) {
                    throw new IllegalArgumentException(
                            "Handler '" + backCallback + "' is already registered with a dispatcher");
                }
                // Placed at the head of the queue, ahead of callbacks queued earlier, and only
                // then bound to this back stack.
                queue.callbacks.addFirst(backCallback);
                backCallback.dispatcher = backStack;
                queue.refresh();
            }

            // El observador queda ligado al ciclo de vida; al cerrar el handle se quita.
            LifecycleBackObserver observer = new LifecycleBackObserver(backCallback, provider, lifecycle);
            lifecycle.addObserver(observer);
            // Closing this handle detaches the observer, so the callback no longer follows
            // lifecycle changes.
            AutoCloseable handle = () -> lifecycle.removeObserver(observer);
            ((CopyOnWriteArrayList) backDispatcher.closeables).add(handle);
        }

        JobScheduler jobScheduler = this.getSystemService(JobScheduler.class);
        // Checking for a pending job keeps an existing schedule, so repeated onCreate calls do not
        // reschedule job 4201.
        if (jobScheduler != null && jobScheduler.getPendingJob(NewsJob.JOB_ID) == null) {
            JobInfo.Builder builder = new JobInfo.Builder(NewsJob.JOB_ID,
                    new ComponentName(this, NewsJob.class));
            // 900000 ms is a 15-minute period; the job is not persisted, so it is not kept across
            // a device reboot.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(900000L).setPersisted(false);
            JobInfo jobInfo = builder.build();
            jobScheduler.schedule(jobInfo);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the notification permission is requested through this launcher
            // on every create.
            this.notificationPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }

        // Enlace profundo (extra "open"): navega a esa ruta en vez de restaurar o ir a la home.
        if (this.openDeepLink(this.getIntent())) {
            return;
        }
        // Con estado guardado restauramos una carga previa; si no hubo nada, vamos a la home.
        boolean ret;
        if (savedInstanceState != null) {
            WebView restoreWeb = this.web;
            if (restoreWeb == null) {
                NullChecks.throwNotInitialized("web");
                throw null;
            }

            // restoreState returns null when the bundle holds no WebView history, which falls
            // through to loading homeUri.
            if (restoreWeb.restoreState(savedInstanceState) != null) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }

        if (!ret) {
            WebView homeWeb = this.web;
            if (homeWeb == null) {
                NullChecks.throwNotInitialized("web");
                throw null;
            }

            Uri home = this.homeUri;
            if (home == null) {
                NullChecks.throwNotInitialized("home");
                throw null;
            }

            String homeUrl = home.toString();
            homeWeb.loadUrl(homeUrl);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Throws NullPointerException on a null bundle before anything is saved.
        outState.getClass();
        super.onSaveInstanceState(outState);
        WebView current = this.web;
        // web stays null only if onCreate never reached the layout lookup, so saving is skipped
        // then.
        if (current != null) {
            current.saveState(outState);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        // Instancia ya abierta: se abre la ruta que traiga el nuevo Intent.
        this.setIntent(intent);
        // The result is ignored: an intent without a valid "open" extra leaves the current page as
        // it is.
        this.openDeepLink(intent);
    }

    /** Enlace profundo: del panel recordado se queda el origen y se navega a la ruta del extra "open". */
    public final boolean openDeepLink(Intent intent) {
        if (intent == null) return false;
        String open = intent.getStringExtra("open");
        if (open == null) return false;
        Pattern routePattern = Pattern.compile("^/[a-z0-9/-]+$");
        // Only a leading '/' followed by lowercase letters, digits, '/' and '-' passes;
        // "/citas/hoy" is accepted, while "/Citas" or "/citas?x=1" return false with no
        // navigation.
        if (!routePattern.matcher(open).matches()) return false;
        String origin = AppLinks.getBaseUrl(this);
        if (origin == null) return false;
        WebView target = this.web;
        if (target == null) {
            NullChecks.throwNotInitialized("web");
            throw null;
        }
        // The origin's trailing slash is trimmed so the route's own leading '/' is the only
        // separator, turning origin "B/" and route "/citas" into "B/citas".
        target.loadUrl(Strings.removeTrailing(origin, '/') + open);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        CookieManager cookieManager = CookieManager.getInstance();
        // Writes the in-memory cookies to storage, so the web session survives if the process is
        // killed while paused.
        cookieManager.flush();
    }

    @Override
    public final void onDestroy() {
        ValueCallback callback = this.filePathCallback;
        if (callback != null) {
            // A null value reports the chooser as cancelled to the page.
            callback.onReceiveValue(null);
        }

        this.filePathCallback = null;
        WebView current = this.web;
        if (current != null) {
            if (current == null) {
                NullChecks.throwNotInitialized("web");
                throw null;
            }

            // The WebView is destroyed before super.onDestroy.
            current.destroy();
        }

        super.onDestroy();
    }

    /** Sale del modo pantalla completa y restaura la UI del sistema. */
    public final void exitFullscreen() {
        View cv = this.customView;
        // With no custom view showing, the method does nothing.
        if (cv != null) {
            FrameLayout container = this.fullscreenContainer;
            if (container == null) {
                NullChecks.throwNotInitialized("fullscreen");
                throw null;
            }
            container.removeView(cv);
            FrameLayout hiddenContainer = this.fullscreenContainer;
            if (hiddenContainer == null) {
                NullChecks.throwNotInitialized("fullscreen");
                throw null;
            }
            hiddenContainer.setVisibility(View.GONE);
            this.customView = null;
            WebChromeClient.CustomViewCallback callback = this.customViewCallback;
            if (callback != null) {
                // Notifies the WebView that its fullscreen view was hidden; the callback is then
                // dropped so it fires only once.
                callback.onCustomViewHidden();
            }
            this.customViewCallback = null;
            Window window = this.getWindow();
            View decorView = this.getWindow().getDecorView();
            ViewHolder holder = new ViewHolder(decorView);
            // The insets controller variant is picked by API level: 35 and up, 30 to 34, and
            // older.
            int sdk = Build.VERSION.SDK_INT;
            (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                    ? new InsetsControllerApi35(window, holder, (byte) 1)
                    : sdk >= Build.VERSION_CODES.R
                    ? new InsetsControllerCompat(window, holder, (byte) 1)
                    : new InsetsControllerCompat(window, holder, (byte) 0)).show();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
