/*
 * An Activity base that owns a LifecycleTracker and routes key events through listeners registered
 * on the decor view before normal dispatch. On API 28 and later, events those listeners leave
 * alone go to the platform's dispatch. Older releases use a hand-built path: the menu key goes to
 * the action bar through a reflected method looked up once, then the window gets the event, then a
 * per-decor manager tracks views registered for unhandled keys. onCreate installs ActivityHooks
 * after super, and onSaveInstanceState marks the lifecycle CREATED before saving.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import com.calvitix.barberias.equipo.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class BaseActivity extends Activity {

  public final LifecycleTracker lifecycleRegistry;

  {
    // An instance initializer, so the tracker exists before any lifecycle callback runs.
    this.lifecycleRegistry = new LifecycleTracker(this);
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    event.getClass();
    View root = this.getWindow().getDecorView();
    root.getClass();
    // When a decor-view listener consumes the event, normal dispatch is skipped entirely.
    boolean handled = UnhandledKeyEventCompat.dispatchUnhandledKeyEvent(root, event);
    boolean result = true;
    if (handled) {
      return true;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return super.dispatchKeyEvent(event);
    }
    // The super dispatch is bypassed on this path, so user interaction is reported by hand.
    this.onUserInteraction();
    Window w = this.getWindow();
    if (w.hasFeature(Window.FEATURE_ACTION_BAR)) {
      ActionBar actionBar = this.getActionBar();
      if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && (actionBar != null)) {
        // The lookup runs once and its result is cached in static fields even when the method is
        // absent, so later menu presses skip reflection.
        if (!NullChecks.reflectionChecked) {
          try {
            NullChecks.onMenuKeyEventMethod =
                    actionBar.getClass()
                            .getMethod("onMenuKeyEvent", new Class[] {KeyEvent.class});
          } catch (NoSuchMethodException e) {
            // Fall back to below.
          }
          NullChecks.reflectionChecked = true;
        }
        Method method = NullChecks.onMenuKeyEventMethod;
        boolean bool = false;
        if (method != null) {
          try {
            Object invoke = method.invoke(actionBar, new Object[] {event});
            if (invoke != null) {
              bool = (Boolean) invoke;
            }
          } catch (IllegalAccessException | InvocationTargetException ignored) {}
        }
        if (bool) {
          return result;
        }
      }
    }

    // The window gets the event first; only events it leaves unhandled reach the manager below.
    if (!w.superDispatchKeyEvent(event)) {
      View decor = w.getDecorView();
      KeyEvent.DispatcherState state = null;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        UnhandledKeyEventState manager =
                (UnhandledKeyEventState) decor.getTag(R.id.tag_unhandled_key_event_manager);
        if (manager == null) {
          manager = new UnhandledKeyEventState();
          manager.attachedViews = null;
          manager.pendingViewsByKey = null;
          manager.lastEvent = null;
          decor.setTag(R.id.tag_unhandled_key_event_manager, manager);
        }
        // For ACTION_DOWN the attached-view map is rebuilt from the static pool: every live pooled
        // view and all of its View ancestors are marked.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          WeakHashMap attached = manager.attachedViews;
          if (attached != null) {
            attached.clear();
          }

          ArrayList pool1 = UnhandledKeyEventState.pool;
          if (!pool1.isEmpty()) {
            synchronized (pool1) {
              if (manager.attachedViews == null) {
                manager.attachedViews = new WeakHashMap<>();
              }

              // Iterating from the end lets collected references be removed without shifting the
              // indices still to visit.
              for (int i = pool1.size() - 1; i >= 0; --i) {
                ArrayList pool2 = UnhandledKeyEventState.pool;
                View v = (View) ((WeakReference) pool2.get(i)).get();
                if (v == null) {
                  pool2.remove(i);
                } else {
                  manager.attachedViews.put(v, Boolean.TRUE);
                  for (ViewParent parent = v.getParent();
                       parent instanceof View;
                       parent = parent.getParent()) {
                    manager.attachedViews.put((View) parent, Boolean.TRUE);
                  }
                }
              }
            }
          }
        }

        View target = manager.findUnhandledTarget(decor);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          int keyCode = event.getKeyCode();
          if (target != null && !KeyEvent.isModifierKey(keyCode)) {
            SparseArray map = manager.pendingViewsByKey;
            if (map == null) {
              map = new SparseArray<>();
              manager.pendingViewsByKey = map;
            }

            // The target is stored per key code as a weak reference, so a removed view can still
            // be collected.
            map.put(keyCode, new WeakReference<>(target));
          }
        }

        if (target != null) {
          // Finding a target counts as handled, and the activity's own key callbacks are not run.
          return result;
        }
      }

      // Fallback to the activity's own key callbacks, using the decor view's dispatcher state when
      // a decor view exists.
      result = event.dispatch(this, decor != null ? decor.getKeyDispatcherState() : state, this);
    }
    return result;
  }

  @Override
  public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
    event.getClass();
    View root = this.getWindow().getDecorView();
    root.getClass();
    // Shortcut events take the same listener-first route, with no fallback for older releases.
    return UnhandledKeyEventCompat.dispatchUnhandledKeyEvent(root, event) ? true : super.dispatchKeyShortcutEvent(event);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Hooks are installed only after the framework's onCreate has run.
    ActivityHooks.install(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.getClass();
    LifecycleTracker lifecycle = this.lifecycleRegistry;
    // Must be called on the main thread; the state drops to CREATED before the framework saves
    // instance state.
    lifecycle.enforceMainThread("setCurrentState");
    lifecycle.setCurrentState(LifecycleState.CREATED);
    super.onSaveInstanceState(outState);
  }
}
