/*
 * Drives PLAct under Robolectric against the shared backend server. Each test signs in with
 * openSession, builds the screen with open(), then waits on the main looper for rows, toasts or a
 * started screen. The tests cover the record list and a row click, token renewal and its failure
 * paths, a server error, offline use, the stored and live device location, logout, and the in-app
 * update flow through FakeAppUpdateManager. Preferences and repositories are set before open() so
 * the screen starts with them.
 */
package com.taltanor

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import app.handlers.*
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.gson.Gson
import com.taltanor.model.RTok
import java.net.SocketTimeoutException
import org.junit.Assert.*
import org.junit.Test
import com.taltanor.ui.activity.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import repository.UserRepository
import retrofit2.Response
import com.google.android.material.R as M

class ListTest : AppTest() {
    /**
     * setup() takes the activity through create, start, resume and visible before returning it.
     */
    private fun open() = Robolectric.buildActivity(PLAct::class.java).setup().get()
    /**
     * Counts zero while no adapter is set, so waitFor can poll before the first reply arrives.
     */
    private fun PLAct.rows() = binding!!.recyclerView.adapter?.itemCount ?: 0
    private fun PLAct.toasted(text: String) = waitFor { ShadowToast.showedToast(text) }
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun signedInUserSeesRecordsAndOpensOne() {
        val act = openSession().let { open() }
        val b = act.binding!!
        waitFor { act.rows() == 4 }
        assertEquals(listOf("Asha Verma", "asha@example.com", "9876543210"), listOf(b.countText, b.titleText, b.subtitleText).map { it.text.toString() })
        assertEquals(View.VISIBLE, b.labelTwo.visibility)
        assertEquals(0, b.footerLayout.childCount)
        // Measuring and laying out by hand at 2000 by 2000 px creates the row views, so
        // getChildAt(1) returns the second row.
        val size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        b.recyclerView.run { measure(size, size); layout(0, 0, 2000, 2000) }
        val row = b.recyclerView.getChildAt(1)
        assertEquals("SF-1002", row.findViewById<TextView>(R.id.file_number)!!.text.toString())
        row.performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(WVAct::class.java.name, next.component!!.className)
        // The URL passed to WVAct is the backend address followed by the clicked row's file
        // number.
        assertEquals("http://127.0.0.1:8085/records/SF-1002", next.getStringExtra("URL"))
    }

    @Test
    fun oneRecordHidesTheMoreLabel() {
        openSession("ravi@example.com")
        val act = open()
        waitFor { act.rows() == 1 }
        assertEquals(View.GONE, act.binding!!.labelTwo.visibility)
    }

    @Test
    fun expiredTokenIsRenewedWithoutSigningInAgain() {
        val old = openSession()
        val oldRefresh = pref("REFRESH_TOKEN")
        // After the token expires, the first fetch is refused; the screen renews with the refresh
        // token, stores both new tokens and still loads four rows without starting another screen.
        server.expireToken(old)
        val act = open()
        waitFor { act.rows() == 4 }
        assertTrue(pref("TOKEN")!!.isNotEmpty() && pref("TOKEN") != old)
        assertTrue(pref("REFRESH_TOKEN") != oldRefresh)
        assertNull(act.next())
    }

    @Test
    fun refusedRenewalEndsTheSession() {
        server.expireToken(openSession())
        // With a stale refresh token the renewal is refused, so the screen toasts auth_failed,
        // clears the session and starts SIAct.
        setPref("REFRESH_TOKEN", "stale")
        val act = open()
        act.toasted(act.getString(R.string.auth_failed))
        assertEquals(SIAct::class.java.name, act.next())
        assertTrue(signedOut())
    }

    @Test
    fun aFailedOrTokenlessRenewalStopsTheSpinner() {
        // A reply with resultFlag 1 and no token, so the renewal arrives but has nothing to store.
        val tokenless = Response.success(Gson().fromJson("""{"resultFlag":1}""", RTok::class.java))
        // Runs once with a thrown timeout and once with the tokenless reply, each with a fresh
        // repository, session and screen.
        for (reply in listOf<() -> Any>({ throw SocketTimeoutException() }, { tokenless })) {
            var asked = false
            app.loginRepository = UserRepository(serviceWith("getRefreshToken" to { asked = true; reply() }))
            server.expireToken(openSession())
            val act = open()
            // asked proves the renewal was sent before the wait can pass; an empty footerLayout is
            // taken as the spinner being gone.
            waitFor { asked && act.binding!!.footerLayout.childCount == 0 }
            assertNull(act.next())
        }
    }

    @Test
    fun otherServerErrorIsShownAndNoRows() {
        openSession()
        // Asha's token paired with Ravi's user id gets "Access denied" from the server, which is
        // shown as a toast and leaves the list empty.
        setPref("USER_ID", "ravi@example.com")
        val act = open()
        act.toasted("Access denied")
        assertEquals(0, act.rows())
        assertEquals(0, act.binding!!.footerLayout.childCount)
        assertNull(act.next())
    }

    @Test
    fun offlineNeitherFetchesNorLogsOut() {
        openSession()
        setOnline(app, false)
        val act = open()
        act.binding!!.logoutButton.performClick()
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(act.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        // Lets any posted work run before checking that nothing was fetched and the token was
        // kept.
        idle()
        assertEquals(0, act.rows())
        assertTrue(pref("TOKEN")!!.isNotEmpty())
    }

    @Test
    fun noStoredLocationSendsToSignIn() {
        // located = false leaves USER_LAT and USER_LONG unset.
        openSession(located = false)
        val act = open()
        assertEquals(SIAct::class.java.name, act.next())
        assertTrue(act.isFinishing)
    }

    @Test
    fun deviceLocationIsStoredAndRecordsFetchedAgain() {
        openSession(located = false)
        // Fine-location permission and a last known GPS fix let the screen read the device
        // position, store it and fetch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        fun fix(lat: Double, long: Double) = Location(GPS_PROVIDER).apply { latitude = lat; longitude = long; time = System.currentTimeMillis() }
        gps.setLastKnownLocation(GPS_PROVIDER, fix(19.1, 72.9))
        val act = open()
        waitFor { act.rows() == 4 }
        assertNull(act.next())
        assertEquals("19.1", pref("USER_LAT"))
        val first = act.binding!!.recyclerView.adapter
        // A new fix makes the screen store the new coordinates and fetch again; a different
        // adapter instance shows the list was rebuilt.
        gps.simulateLocation(fix(28.6, 77.2))
        waitFor { act.binding!!.recyclerView.adapter !== first }
        assertEquals("28.6" to "77.2", pref("USER_LAT") to pref("USER_LONG"))
        assertEquals(4, act.rows())
    }

    @Test
    fun logoutClearsTheSessionAndSignsOut() {
        val act = openSession().let { open() }
        waitFor { act.rows() == 4 }
        act.binding!!.logoutButton.performClick()
        act.toasted(act.getString(R.string.app_logout))
        assertEquals(SIAct::class.java.name, act.next())
        assertTrue(signedOut())
        assertTrue(act.isFinishing)
    }

    @Test
    fun downloadedUpdateOffersRestart() {
        val act = openSession().let { open() }
        // The fake reports version code 2 available with only the flexible update type allowed.
        val fake = FakeAppUpdateManager(act).apply { setUpdateAvailable(2, AppUpdateType.FLEXIBLE) }
        act.appUpdateManager = fake
        fake.registerListener(UpdateSnackbarListener(act, 1))
        UpdateInfoHandler(1, act).invoke(fake.appUpdateInfo.result)
        assertTrue(fake.isConfirmationDialogVisible)
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        idle()
        val bar = { act.findViewById<TextView>(M.id.snackbar_text) }
        // No snackbar while the download runs; it appears only after downloadCompletes.
        assertNull(bar())
        fake.downloadCompletes()
        waitFor { bar() != null }
        assertEquals(act.getString(R.string.update_downloaded), bar()!!.text.toString())
        // Clicking the snackbar action starts the install, which the fake shows as its install
        // splash screen.
        act.findViewById<View>(M.id.snackbar_action)!!.performClick()
        assertTrue(fake.isInstallSplashScreenVisible)
    }

    @Test
    fun onlyFlexibleUpdatesStartAndAFailedFlowIsTold() {
        val act = open()
        // Only IMMEDIATE is allowed, so the handler starts neither the flexible nor the immediate
        // flow.
        val fake = FakeAppUpdateManager(act).apply { setUpdateAvailable(2, AppUpdateType.IMMEDIATE) }
        act.appUpdateManager = fake
        UpdateInfoHandler(1, act).invoke(fake.appUpdateInfo.result)
        assertFalse(fake.isConfirmationDialogVisible || fake.isImmediateFlowVisible)
        // RESULT_OK shows nothing; RESULT_CANCELED toasts update_failed.
        PLActUpdateCallback(act).onActivityResult(ActivityResult(Activity.RESULT_OK, null))
        assertNull(ShadowToast.getLatestToast())
        PLActUpdateCallback(act).onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
        assertEquals(act.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast())
    }
}
