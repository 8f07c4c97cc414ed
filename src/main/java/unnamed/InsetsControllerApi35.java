/*
 * The insets controller picked on API 35 and up, where the app draws edge to edge; it works as
 * the API 30 controller does.
 */
package unnamed;

import android.view.Window;

public final class InsetsControllerApi35 extends InsetsControllerCompat {
    public InsetsControllerApi35(Window window, ViewHolder holder, byte kind) {
        super(window, holder, kind);
    }
}
