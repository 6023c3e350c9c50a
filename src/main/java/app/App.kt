package app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import binder.ContentBinding
import com.taltanor.DataBinderMapperImpl
import com.taltanor.ui.activity.SIAct

/** Reports the device's location to a screen. */
interface LocationListener {
    fun onLocationChanged(latitude: Double, longitude: Double)
}

/** A screen that can end its session when the server no longer accepts it. */
interface RetryListener {
    fun retry()
}

/**
 * Base of the app's screens: onCreate hands over to setUp(), which binds getLayoutId() through the
 * app's binder mapper with createBinding(). It also holds the shared loading view and the location
 * requests.
 */
abstract class App<T : ContentBinding> : AppCompatActivity() {
    lateinit var appContext: Context
    private var loading: ProgressBar? = null
    private var locationRelay: android.location.LocationListener? = null

    abstract fun getLayoutId(): Int

    abstract fun setUp()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = applicationContext
        context = applicationContext
        setUp()
    }

    @Suppress("UNCHECKED_CAST")
    fun createBinding(): T {
        val view = layoutInflater.inflate(getLayoutId(), null)
        val mapper = DataBinderMapperImpl()
        val binding = mapper.getBinding(view, getLayoutId())
            ?: mapper.dependencies().firstNotNullOf { it.getBinding(view, getLayoutId()) }
        setContentView(binding.root)
        return binding as T
    }

    fun setupToolbar() {
        supportActionBar?.title = title
    }

    /**
     * Reports the last known location at once and every later fix to listener; without the
     * location permission it asks for it and reports nothing.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation(listener: LocationListener) {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST)
            return
        }
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        val relay = android.location.LocationListener { listener.onLocationChanged(it.latitude, it.longitude) }
        val providers = manager.getProviders(true)
        providers.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }?.let(relay::onLocationChanged)
        providers.forEach { manager.requestLocationUpdates(it, 60_000L, 10f, relay) }
        locationRelay = relay
    }

    fun goToLogin(context: Context) {
        startActivity(Intent(context, SIAct::class.java))
        finish()
    }

    fun isViewAttached() = !isFinishing && !isDestroyed

    val isLoading: Boolean get() = isViewAttached()

    fun loadingView(): View = loading ?: ProgressBar(this).also { loading = it }

    fun getRootView(): View = loadingView()

    override fun onDestroy() {
        locationRelay?.let { (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
        super.onDestroy()
    }

    companion object {
        const val LOCATION_REQUEST = 102

        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }
}
