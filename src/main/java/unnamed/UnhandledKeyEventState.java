/*
 * Holds per-root bookkeeping for unhandled key events: the views to search, pending views keyed by
 * key code, and a weak reference to the last event seen.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.calvitix.barberias.equipo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

// Estado por vista para el despacho de key events no atendidos.
public final class UnhandledKeyEventState {
    public static final ArrayList pool = new ArrayList<>();
    public WeakHashMap attachedViews;
    public SparseArray pendingViewsByKey;
    public WeakReference lastEvent;

    /**
     * Searches depth-first, only through views present in attachedViews, and returns null at once
     * if that map is null or lacks v. Children are tried from the last index down, and the first
     * non-null result wins. After them, the view's own listener list is checked.
     */
    public final View findUnhandledTarget(View v) {
        var target = (View) null;
        if (this.attachedViews != null && this.attachedViews.containsKey(v)) {
            if (v instanceof final ViewGroup tp) {
                // Buscamos en los hijos en orden inverso.
                var childIndex = tp.getChildCount();
                while (childIndex-- > 0) {
                    target = findUnhandledTarget(tp.getChildAt(childIndex));
                    if (target != null) {
                        return target;
                    }
                }
            }
            var listeners = (ArrayList) v.getTag(R.id.tag_unhandled_key_listeners);
            if (listeners != null) {
                final var last = listeners.size() - 1;
                if (last >= 0) {
                    // Los listeners registrados no son de un tipo que pueda
                    // atenderse aquí.
                    listeners.get(last).getClass();
                    throw new ClassCastException();
                }
            }
        }
        return null;
    }
}
