/*
 * The offline view's Retry: hides the view and loads the page again.
 */
package unnamed;

import android.view.View;

import com.calvitix.barberias.MainActivity;

public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.offlineView.setVisibility(View.GONE);
        activity.web.reload();
    }
}
