/*
 * The activity plumbing MainActivity builds on: launchers registered for activity and permission
 * results, each result routed back to the launcher that asked, and a back stack whose callbacks
 * take back presses before the framework's own back action.
 */
package unnamed;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class ComponentBaseActivity extends BaseActivity {
    private final ArrayList<ResultLauncher> launchers = new ArrayList<>();
    private final ComponentProvider provider = new ComponentProvider(new AppTask(this, (byte) 0));
    public final Supplier<ComponentProvider> componentProvider = () -> provider;

    /** The launcher's request code is its place in the list, so each result finds its callback. */
    public final ResultLauncher register(Consumer<Object> callback, ContractOptions options) {
        ResultLauncher launcher = new ResultLauncher(this, launchers.size(), callback, options);
        launchers.add(launcher);
        return launcher;
    }

    /** The default back action: the framework's, which finishes the activity. */
    public static void runDeferred(ComponentBaseActivity activity) {
        activity.frameworkBack();
    }

    private void frameworkBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        provider.getComponent().backStack.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0 && requestCode < launchers.size()) {
            launchers.get(requestCode).callback.accept(new Instrumentation.ActivityResult(resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode < 0 || requestCode >= launchers.size()) return;
        boolean granted = false;
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        launchers.get(requestCode).callback.accept(granted);
    }
}
