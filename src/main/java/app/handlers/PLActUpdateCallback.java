package app.handlers;

import android.app.Activity;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.taltanor.R;
import com.taltanor.ui.activity.PLAct;

/**
 * The result of the store's update flow: a refused or failed update is told to the user, who keeps
 * the installed version.
 */
public final class PLActUpdateCallback implements ActivityResultCallback<ActivityResult> {
    public final PLAct activity;

    public PLActUpdateCallback(PLAct activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_LONG).show();
        }
    }
}
