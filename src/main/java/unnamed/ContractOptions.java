/*
 * What a launcher asks for, by kind: 0 starts an activity for a result (an Intent in, an
 * Instrumentation.ActivityResult out), 1 requests the one permission given, 2 requests location;
 * both permission kinds answer whether it was granted.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

public final class ContractOptions {
    public final byte kind;

    public ContractOptions(byte kind) {
        this.kind = kind;
    }

    public void launch(Activity activity, int requestCode, Object input) {
        switch (kind) {
            case 0 -> activity.startActivityForResult((Intent) input, requestCode);
            case 1 -> activity.requestPermissions(new String[] {(String) input}, requestCode);
            case 2 -> activity.requestPermissions(new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
            default -> throw new UnexpectedBranchException();
        }
    }
}
