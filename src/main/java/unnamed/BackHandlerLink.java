/*
 * Runs the dispatcher's back rule, and the activity's default back action when the rule leaves
 * the press.
 */
package unnamed;

import com.calvitix.barberias.MainActivity;

public final class BackHandlerLink implements Runnable {
    public final BackDispatcher dispatcher;
    public final MainActivity activity;

    public BackHandlerLink(BackDispatcher dispatcher, MainActivity activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!dispatcher.handleBack()) {
            new AppTask(activity, (byte) 0).run();
        }
    }
}
