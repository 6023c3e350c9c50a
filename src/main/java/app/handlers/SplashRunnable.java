/*
 * Leaves the SPAct splash screen: type 0 opens PLAct and any other type opens NAAct. Either way
 * the splash activity finishes, so pressing back does not return to it.
 */
package app.handlers;

import android.content.Intent;

import com.taltanor.ui.activity.NAAct;
import com.taltanor.ui.activity.PLAct;
import com.taltanor.ui.activity.SPAct;

public final class SplashRunnable implements Runnable {
    public final int type;
    public final SPAct activity;

    public SplashRunnable(SPAct activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                activity.startActivity(new Intent(activity, PLAct.class));
                activity.finish();
                return;
            }
            default: {
                activity.startActivity(new Intent(activity, NAAct.class));
                activity.finish();
                return;
            }
        }
    }
}
