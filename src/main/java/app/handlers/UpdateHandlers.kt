/*
 * Carries PLAct's in-app update through the store's update library. UpdateInfoHandler receives the
 * result of an update check and starts a flexible update flow through the activity's
 * appUpdateManager and permissionLauncher. UpdateSnackbarListener watches the install state and
 * offers a restart once the download is done.
 */
package app.handlers

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.material.snackbar.Snackbar
import com.taltanor.R
import com.taltanor.ui.activity.PLAct

/** The store's answer to PLAct's update check: an offered flexible update starts its flow. */
class UpdateInfoHandler(val type: Int, val activity: PLAct) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        // Both conditions must hold: an update that is available but not allowed as flexible, such
        // as one allowed only as immediate, starts nothing.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            activity.appUpdateManager.startUpdateFlowForResult(
                info, activity.permissionLauncher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
            )
        }
    }
}

/** Once the update is downloaded, offers the restart that installs it. */
class UpdateSnackbarListener(val activity: PLAct, val type: Int) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // LENGTH_INDEFINITE keeps the bar up until its action is taken or it is replaced.
            // PLAct's binding must be set by the time the download ends, and completeUpdate
            // restarts the app to install.
            Snackbar.make(activity.binding!!.root, R.string.update_downloaded, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.restart) { activity.appUpdateManager.completeUpdate() }
                .show()
        }
    }
}
