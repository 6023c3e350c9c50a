/*
 * Web page screen. setUp reads a "URL" extra, launches GetRandomValueCoroutine with the stored
 * user id, and passes randomValue and logoutSecondaryResult to WebResultHandler instances 0 and 1.
 * retry launches GetLogoutWebviewCoroutine when the Session reports online. Back with web history
 * clears the WebView and opens PLAct. A file-chooser launcher and a storage-permission result sit
 * alongside.
 */
package com.taltanor.ui.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.App
import app.RetryListener
import app.binding.WebPageBinding
import app.handlers.FileChooserCallback
import app.handlers.WebResultHandler
import app.session.Session
import app.util.PrefsManager
import coroutines.CoroutineLauncher
import app.viewmodel.GetLogoutWebviewCoroutine
import app.viewmodel.GetRandomValueCoroutine
import app.viewmodel.LoginViewModel
import com.taltanor.R
import com.taltanor.model.Lrn
import com.taltanor.utilities.TALTANOR
import insets.InsetsListener
import repository.UserRepository
import util.AppUtils.hash as generateHKey
import util.AppUtils.nKey as generateNKey

class WVAct : App<WebPageBinding>(), RetryListener {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    @JvmField var binding : WebPageBinding? = null
    /**
     * Null when the intent has no "URL" extra.
     */
    @JvmField var url : String? = null

    private var session: Session? = null
    private lateinit var viewModel: LoginViewModel
    private lateinit var repository: UserRepository

    @JvmField val requestCode = 101
    /**
     * Holds the ValueCallback that a WebView file-chooser request delivers its selected Uris to.
     */
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered as a property initialiser because AndroidX requires registration before the
     * activity reaches STARTED.
     */
    @JvmField val permissionLauncher =
        registerForActivityResult(StartActivityForResult(),
            FileChooserCallback(this@WVAct)
        )
    /**
     * Starts true, and nothing in this class changes it.
     */
    @JvmField var firstLoad : Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.act_w_v
    }

    override fun setUp() {
        binding = createBinding()

        // Insets go to the swipe-refresh layout, not the binding root; the !! throws if setUp runs
        // before the binding exists.
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.swipeRefreshLayout, InsetsListener(18))

        repository = (application as TALTANOR).loginRepository
        val factory = Session(3, repository)
        viewModel =
            ViewModelProvider(viewModelStore, factory,
                defaultViewModelCreationExtras)[LoginViewModel::class.java]

        url = intent?.extras?.getString("URL")
        val prefs = PrefsManager.getInstance(this@WVAct)

        val nKey = generateNKey()
        val hKey = generateHKey(nKey + "YOUR_HASH_SALT")

        val lrn = Lrn(prefs.prefs.getString("USER_ID", "")!!)

        // The observer is added after this launch, but a new LiveData observer still receives the
        // current value once it becomes active, so an early result is not lost.
        CoroutineLauncher.launch(viewModel.viewModelScope, GetRandomValueCoroutine(viewModel, this@WVAct, nKey, hKey, lrn, null))

        viewModel.repository.randomValue.observe(this@WVAct, WebResultHandler(this@WVAct, 0))
        viewModel.repository.logoutSecondaryResult.observe(this@WVAct, WebResultHandler(this@WVAct, 1))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Intercepts back only when the WebView has history to go back through; otherwise the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && binding?.webView?.canGoBack() == true) {
            binding?.webView?.clearCache(true)
            binding?.webView?.clearHistory()
            // Clears the cache and history and loads a blank page before leaving, then returns to
            // PLAct instead of stepping back through the web history.
            binding?.webView?.loadUrl("about:blank")

            startActivity(Intent(appContext, PLAct::class.java))
            finish()

            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        repository.logoutSecondaryResult.value = null
        // Nulled so WebResultHandler does not handle the old values again on return.
        repository.randomValue.value = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            // An empty grantResults means the permission request was interrupted, so it counts as
            // not granted and shows the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return
            } else {
                Toast.makeText(this, "Storage permission required for downloading files.", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on each resume; retry returns at once while it is still null.
        session = Session(2, this)
    }

    override fun retry () {
        val session = session ?: return
        if(session.isOnline){
            val token = "Bearer " + PrefsManager.getInstance(this@WVAct).prefs.getString("TOKEN", "")

            val nKey = generateNKey()
            val hKey = generateHKey(nKey + "YOUR_HASH_SALT")
            CoroutineLauncher.launch(viewModel.viewModelScope, GetLogoutWebviewCoroutine(viewModel, nKey, hKey, token, null))
        }
        else{
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
        }
    }
}
