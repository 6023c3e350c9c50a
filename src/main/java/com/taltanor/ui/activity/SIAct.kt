package com.taltanor.ui.activity

import L.J_2
import android.annotation.SuppressLint
import android.os.Build
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import app.App
import app.LocationListener
import app.binding.ContentBinding
import app.handlers.ResultHandler
import app.session.Session
import app.viewmodel.LoginViewModel
import com.taltanor.R
import com.taltanor.utilities.TALTANOR
import insets.InsetsListener
import repository.UserRepository

class SIAct : App<ContentBinding>(), LocationListener {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    private var binding : ContentBinding? = null
    private lateinit var viewModel: LoginViewModel
    private lateinit var repository: UserRepository
    private var networkChecker: Session? = null

    inner class EmptyListener

    override fun getLayoutId(): Int {
        return R.layout.activity_content
    }

    override fun setUp() {
        binding = createBinding()
        binding?.listener = EmptyListener()

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            WindowCompat.setDecorFitsSystemWindows(window, false)
            ViewCompat.setOnApplyWindowInsetsListener(binding?.root!!, InsetsListener(15))
            window.insetsController?.let { J_2.q(it) }
        }

        // Location is requested before the view model is created, so location callbacks may arrive
        // early; this screen ignores them.
        requestLocation(this)
        setupToolbar()

        networkChecker = Session(2, this)
        repository = (application as TALTANOR).loginRepository
        val factory = Session(3, repository)
        viewModel = ViewModelProvider(viewModelStore, factory, defaultViewModelCreationExtras)[LoginViewModel::class.java]

        // Back closes every activity in this task, not just this screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAffinity()
            }
        })

        viewModel.repository.sites.observe(this@SIAct, ResultHandler(this@SIAct, 1))
    }

    @SuppressLint("SetTextI18n")
    override fun onPause(){
        super.onPause()
        // The title is cleared and the sites result is dropped on pause, so a stale result is not
        // shown again on return.
        binding?.title?.text = ""
        repository.sites.value = null
    }

    override fun onLocationChanged(lat: Double, long: Double) {

    }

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
