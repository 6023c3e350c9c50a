/*
 * Sign-in screen that sets up its binding, insets, location request and toolbar, then builds a
 * LoginViewModel through a Session factory and observes validateResult with a ResultHandler. Back
 * press calls finishAffinity, which finishes this activity and the activities below it that share
 * its affinity, rather than returning to an earlier screen. onPause clears the title and nulls
 * validateResult, so the observer also receives null.
 */
package com.taltanor.ui.activity

import android.annotation.SuppressLint
import android.os.Build
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import app.App
import app.LocationListener
import app.binding.LrnFormBindingBase
import app.handlers.ResultHandler
import app.session.Session
import app.viewmodel.LoginViewModel
import com.taltanor.R
import com.taltanor.utilities.TALTANOR
import insets.InsetsListener
import insets.SystemBars
import repository.UserRepository

class SIAct : App<LrnFormBindingBase>(), LocationListener {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    var binding : LrnFormBindingBase? = null
    lateinit var viewModel: LoginViewModel
    private lateinit var repository: UserRepository
    /**
     * Created once in setUp from 2 and this activity.
     */
    var networkChecker: Session? = null

    inner class EmptyListener { val activity = this@SIAct }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_in
    }

    override fun setUp() {
        binding = createBinding()
        binding?.setHandler(EmptyListener())

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // Edge-to-edge only at VANILLA_ICE_CREAM and newer; the !! throws if the binding has
            // no root.
            ViewCompat.setOnApplyWindowInsetsListener(binding?.root!!, InsetsListener(15))
            window.insetsController?.let { SystemBars.applyAppearance(it) }
        }

        requestLocation(this)
        setupToolbar()

        networkChecker = Session(2, this)
        repository = (application as TALTANOR).loginRepository
        // Session built from 3 and the repository acts as the ViewModelProvider factory.
        val factory = Session(3, repository)
        viewModel = ViewModelProvider(viewModelStore, factory, defaultViewModelCreationExtras)[LoginViewModel::class.java]

        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAffinity()
            }
        })

        // The ResultHandler receives every validateResult value, including the null set in
        // onPause.
        viewModel.repository.validateResult.observe(this@SIAct, ResultHandler(this@SIAct, 1))
    }

    @SuppressLint("SetTextI18n")
    override fun onPause(){
        super.onPause()
        // The title is cleared and the validation result is dropped on pause, so a stale result is not
        // shown again on return.
        binding?.title?.text = ""
        repository.validateResult.value = null
    }

    override fun onLocationChanged(lat: Double, long: Double) {

    }

    /**
     * Removes the root view only when its parent is exactly the binding's container.
     */
    fun detachView() {
        if (isViewAttached()) {
            val container = binding?.container
            if (container != null) {
                val view = getRootView()
                val parent = view.parent as? ViewGroup
                if (parent != null && parent === container) {
                    parent.removeView(view)
                }
            }
        }
    }
}
