package com.taltanor.ui.activity

import android.os.Handler
import android.os.Looper
import app.App
import app.handlers.SplashRunnable
import app.session.Session
import binder.ContentBinding
import com.taltanor.R

/** The launcher's splash: after a moment it opens the list when online, the no-network note when not. */
class SPAct : App<ContentBinding>() {
    override fun getLayoutId() = R.layout.activity_splash

    override fun setUp() {
        setContentView(getLayoutId())
        val type = if (Session(2, this).isOnline) 0 else 1
        Handler(Looper.getMainLooper()).postDelayed(SplashRunnable(this, type), SPLASH_MILLIS)
    }

    companion object {
        const val SPLASH_MILLIS = 1500L
    }
}
