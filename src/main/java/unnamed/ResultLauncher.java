/*
 * A registered launcher: launch() asks by its contract, and the activity hands the answer to
 * callback.
 */
package unnamed;

import android.app.Activity;

import java.util.function.Consumer;

public final class ResultLauncher {
    public final Activity activity;
    public final int requestCode;
    public final Consumer<Object> callback;
    public final ContractOptions options;

    public ResultLauncher(Activity activity, int requestCode, Consumer<Object> callback, ContractOptions options) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
        this.options = options;
    }

    public void launch(Object input) {
        options.launch(activity, requestCode, input);
    }
}
