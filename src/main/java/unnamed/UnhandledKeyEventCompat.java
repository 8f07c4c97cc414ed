/*
 * Decides, below API 28, whether a key event belongs to a view recorded as pending for its key
 * code. It keeps per-root state in a tag on the root view.
 */
package unnamed;

import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.calvitix.barberias.equipo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class UnhandledKeyEventCompat {
    public static boolean dispatchUnhandledKeyEvent(final View root, final KeyEvent event) {
        var dispatched = false;
        // On API 28 and higher it returns false without creating or reading any state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return dispatched;
        }
        var state = (UnhandledKeyEventState) root.getTag(R.id.tag_unhandled_key_event_manager);
        if (state == null) {
            state = new UnhandledKeyEventState();
            root.setTag(R.id.tag_unhandled_key_event_manager, state);
        }
        // El mismo evento se atiende una sola vez.
        if (state.lastEvent != null && state.lastEvent.get() == event) {
            return dispatched;
        } else {
            // Held weakly so the remembered event does not keep the KeyEvent alive. The check
            // above compares by identity.
            state.lastEvent = new WeakReference<>(event);
        }
        var pendingViews = state.pendingViewsByKey;
        if (pendingViews == null) {
            state.pendingViewsByKey = (pendingViews = new SparseArray<>());
        }
        WeakReference pair = null;
        // Only ACTION_UP removes the entry, which ends the key's pending record, while other
        // actions read it and leave it. For key code 66, DOWN with an entry returns true and keeps
        // it, UP returns true and removes it, and a second UP finds nothing and returns false.
        if(event.getAction() == KeyEvent.ACTION_UP) {
            final var idx = pendingViews.indexOfKey(event.getKeyCode());
            if(idx >= 0) {
                pair = (WeakReference) pendingViews.valueAt(idx);
                pendingViews.removeAt(idx);
            }
        }
        if(pair == null) {
            pair = (WeakReference) pendingViews.get(event.getKeyCode());
        }
        if(pair != null) {
            final var current = (View) pair.get();
            if(current != null && current.isAttachedToWindow()) {
                final var listeners = (ArrayList) current.getTag(R.id.tag_unhandled_key_listeners);
                if(listeners != null) {
                    final var idx2 = listeners.size() - 1;
                    if (idx2 >= 0) {
                        // Los listeners registrados no son de un tipo que pueda
                        // atenderse aquí.
                        listeners.get(idx2).getClass();
                        throw new ClassCastException();
                    }
                }
            }
            // True whenever an entry existed, even if its view was collected or detached.
            return true;
        }
        return dispatched;
    }
}
