/*
 * Shows a user's records for their stored location and refetches them when the screen resumes or a
 * new location fix arrives. setUp prepares the binding, insets, toolbar and location request,
 * builds the LoginViewModel, observes three repository LiveData streams and starts an in-app
 * update check. onResume rebuilds the Session whose isOnline gates every request, and onPause
 * nulls the three streams so old results are not replayed on return. Each request carries a bearer
 * token from preferences, a fresh nKey and an hKey hashed from that nKey.
 */
package com.taltanor.ui.activity

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.App
import app.LocationListener
import app.Refresher
import app.binding.ListPageBinding
import app.handlers.LoginResultHandler
import app.handlers.PLActUpdateCallback
import app.handlers.UpdateInfoHandler
import app.handlers.UpdateSnackbarListener
import app.session.Session
import app.util.PrefsManager
import coroutines.CoroutineLauncher
import app.viewmodel.GetLogoutCoroutine
import app.viewmodel.LoginViewModel
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.taltanor.R
import com.taltanor.model.Rewn
import com.taltanor.model.Rse
import com.taltanor.utilities.TALTANOR
import insets.InsetsListener
import insets.SystemBars
import repository.UserRepository
import util.AppUtils.hash as generateHKey
import util.AppUtils.nKey as generateNKey

class PLAct : App<ListPageBinding>(), Refresher.RefreshListener, LocationListener {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Null until setUp runs; later uses go through ?. and do nothing while it is null, but the
     * insets call in setUp uses !!.
     */
    @JvmField var binding : ListPageBinding? = null
    lateinit var viewModel: LoginViewModel
    @JvmField var sites : ArrayList<Rse>? = null
    @JvmField var tag: String? = null

    /**
     * Start at 0.0 and change only in onLocationChanged when online; fetches read the coordinates
     * from preferences, not from these fields.
     */
    @JvmField var latitude = DEFAULT_VALUE.toDouble()
    @JvmField var longitude = DEFAULT_VALUE.toDouble()
    private lateinit var repository: UserRepository
    /**
     * Null until the first onResume; refreshData and onLocationChanged return early while it is
     * null.
     */
    private var session: Session? = null
    lateinit var appUpdateManager: AppUpdateManager

    private val requestCode = 101
    /**
     * Registered as a property initialiser because AndroidX requires activity-result registration
     * before the activity reaches STARTED.
     */
    val permissionLauncher =
        registerForActivityResult(StartIntentSenderForResult(),
            PLActUpdateCallback(this@PLAct)
        )

    /**
     * Gives the layout binding a reference back to this activity through its activity property.
     */
    inner class EmptyListener { val activity = this@PLAct }

    override fun getLayoutId(): Int {
        return R.layout.activity_profile_login
    }

    override fun setUp() {
        binding = createBinding()
        binding?.listener = EmptyListener()

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // Decor fitting is switched off just above, so insets must be applied here; the
            // binding root must exist or the !! throws.
            ViewCompat.setOnApplyWindowInsetsListener(binding?.root!!, InsetsListener(13))
            window.insetsController?.let { SystemBars.applyAppearance(it) }
        }

        setupToolbar()
        // Registers this activity as the LocationListener, so fixes arrive in onLocationChanged.
        requestLocation(this)

        // The cast throws ClassCastException unless the application object is a TALTANOR.
        repository = (application as TALTANOR).loginRepository
        // This Session, built from 3 and the repository, is passed to ViewModelProvider as the
        // factory; the provider keeps one LoginViewModel per viewModelStore across configuration
        // changes.
        val factory = Session(3, repository)

        viewModel = ViewModelProvider(viewModelStore, factory, defaultViewModelCreationExtras)[LoginViewModel::class.java]

        // Each stream gets its own LoginResultHandler, told apart by 0, 1 or 2; with this activity
        // as owner, values arrive only while it is at least STARTED.
        viewModel.repository.userRecords.observe(this@PLAct, LoginResultHandler(this@PLAct, 0))
        viewModel.repository.logoutResult.observe(this@PLAct, LoginResultHandler(this@PLAct, 1))
        viewModel.repository.refreshToken.observe(this@PLAct, LoginResultHandler(this@PLAct, 2))

        appUpdateManager = AppUpdateManagerFactory.create(this@PLAct)
        // appUpdateInfo completes asynchronously, and only a successful result reaches
        // UpdateInfoHandler; failures get no listener here.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(OnSuccessListener(UpdateInfoHandler(1, this@PLAct)))
        // Paired with unregisterListener in onDestroy.
        appUpdateManager.registerListener(installStateListener)
    }

    /**
     * Removes the root view only when its current parent is footerLayout; any other parent leaves
     * it in place.
     */
    fun detachView() {
        if (isViewAttached()) {
            val container = binding?.footerLayout
            if (container != null) {
                val view = getRootView()
                val parent = view.parent as? ViewGroup
                if (parent != null && parent === container) {
                    parent.removeView(view)
                }
            }
        }
    }

    /**
     * The root view is removed from its current parent first, because Android throws
     * IllegalStateException when a view that already has a parent is added elsewhere.
     */
    fun attachView() {
        if (isViewAttached()) {
            val currentParent = getRootView().parent as? ViewGroup
            currentParent?.removeView(getRootView())
            binding?.footerLayout?.addView(getRootView())
        }
    }

    fun backPress(view: View) {
        finish()
    }

    /**
     * When online, shows the footer view and launches GetLogoutCoroutine on the view model's
     * scope; when offline, only a toast appears.
     */
    override fun refreshData() {
        val session = session ?: return
        if(session.isOnline){
            attachView()
            val prefs = PrefsManager.getInstance(this@PLAct).prefs
            val token = "Bearer " + prefs.getString("TOKEN", "")

            // Each request makes a new nKey, and its hKey is hashed from that same nKey plus a
            // fixed suffix, so the two always belong together.
            val nKey = generateNKey()
            val hKey = generateHKey(nKey + "YOUR_HASH_SALT")
            CoroutineLauncher.launch(viewModel.viewModelScope, GetLogoutCoroutine(viewModel, nKey, hKey, token, null))
        }
        else{
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        try {
            // The guard avoids UninitializedPropertyAccessException when setUp never reached the
            // update manager's creation.
            if (::appUpdateManager.isInitialized) {
                appUpdateManager.unregisterListener(installStateListener)
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // LiveData hands its latest value to observers again when they become active, so nulling
        // these stops the handlers from acting twice on one result; the handlers must accept null.
        repository.userRecords.value = null
        repository.refreshToken.value = null
        repository.logoutResult.value = null
    }

    override fun onResume(){
        super.onResume()
        session = Session(2, this@PLAct)

        val prefs = PrefsManager.getInstance(this@PLAct).prefs
        val tempLatitude = prefs.getString("USER_LAT", "")
        val tempLongitude = prefs.getString("USER_LONG", "")

        // Both stored coordinates must be non-empty. For example, USER_LAT "12.5" with USER_LONG
        // "" sends the user to login with no fetch.
        if(tempLatitude != null && tempLongitude != null && tempLatitude.isNotEmpty() && tempLongitude.isNotEmpty()){
            val token = "Bearer " + prefs.getString("TOKEN", "")

            val nKey = generateNKey()
            val hKey = generateHKey(nKey + "YOUR_HASH_SALT")

            if(session!!.isOnline){
                // The location goes out as "latitude|longitude", for example "12.5|-3.25"; session
                // was assigned at the top of this method, so the !! above cannot meet null.
                val rewn = Rewn(prefs.getString("USER_ID", "")!!, tempLatitude + "|" + tempLongitude)
                attachView()
                viewModel.fetchUserRecords(this, nKey, hKey, token, rewn)
            }
            else{
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }
        else{
            goToLogin(this)
        }
    }

    /**
     * The coordinates are saved before the session check, so a fix that arrives offline, or before
     * the first onResume, is still used by the next onResume.
     */
    override fun onLocationChanged(tempLatitude: Double, tempLongitude: Double) {
        val prefs = PrefsManager.getInstance(this@PLAct)
        prefs.put("USER_LAT", tempLatitude.toString())
        prefs.put("USER_LONG", tempLongitude.toString())

        val p = prefs.prefs
        val token = "Bearer " + p.getString("TOKEN", "")

        val nKey = generateNKey()
        val hKey = generateHKey(nKey + "YOUR_HASH_SALT")

        val session = session ?: return
        if(session.isOnline){
            latitude = tempLatitude
            longitude = tempLongitude
            val rewn = Rewn(p.getString("USER_ID", "")!!, "$tempLatitude|$tempLongitude")
            attachView()
            viewModel.fetchUserRecords(this, nKey, hKey, token, rewn)
        }
        else{
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
        }
    }

    private val resultHandler = PLActUpdateCallback(this@PLAct)
    /**
     * Created when the activity is constructed, registered in setUp and unregistered in onDestroy.
     */
    private val installStateListener = UpdateSnackbarListener(this@PLAct, 1)
}
