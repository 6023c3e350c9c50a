/*
 * Sign-up screen that builds a SignUpViewModel through a Session factory made from 5 and the
 * SignUpRepository, then passes signUpResult values to a ResultHandler. Back press opens the
 * sign-in screen and finishes this one. onPause nulls signUpResult so an old outcome is not
 * handled again on return.
 */
package com.taltanor.ui.activity

import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import app.App
import app.binding.SrtFormBindingBase
import app.handlers.ResultHandler
import app.session.Session
import app.viewmodel.SignUpViewModel as SrtViewModel
import com.taltanor.R
import com.taltanor.utilities.TALTANOR
import repository.SignUpRepository
import insets.InsetsListener
import insets.SystemBars

class SUAct : App<SrtFormBindingBase>() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    var binding : SrtFormBindingBase? = null
    lateinit var viewModel: SrtViewModel
    private lateinit var repository: SignUpRepository
    var networkChecker: Session? = null

    inner class EmptyListener { val activity = this@SUAct }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_up
    }

    override fun setUp() {
        binding = createBinding()
        binding?.setHandler(EmptyListener())

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // Edge-to-edge only at VANILLA_ICE_CREAM and newer; the !! throws if the binding has
            // no root.
            ViewCompat.setOnApplyWindowInsetsListener(binding?.root!!, InsetsListener(17))
            window.insetsController?.let { SystemBars.applyAppearance(it) }
        }

        setupToolbar()

        networkChecker = Session(2, this)
        // The cast throws ClassCastException unless the application object is a TALTANOR.
        repository = (application as TALTANOR).signUpRepository
        val factory = Session(5, repository)
        viewModel = ViewModelProvider(viewModelStore, factory, defaultViewModelCreationExtras)[SrtViewModel::class.java]

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Starting the sign-in screen before finish() leaves this sign-up screen off the
                // back stack.
                startActivity(Intent(this@SUAct, SIAct::class.java))
                finish()
            }
        })

        viewModel.repository.signUpResult.observe(this@SUAct, ResultHandler(this@SUAct, 2))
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

    override fun onPause(){
        super.onPause()
        // Nulling the value stops LiveData from giving the old result to the observer again after
        // resume.
        repository.signUpResult.value = null
    }
}
