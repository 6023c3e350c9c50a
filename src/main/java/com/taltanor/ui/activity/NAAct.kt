/*
 * Shows the no-network note and checks connectivity again on each tap of retry: when online it
 * restarts from the splash SPAct and closes this screen, and otherwise it shows a long toast.
 */
package com.taltanor.ui.activity

import android.content.Intent
import android.widget.Toast
import app.App
import app.binding.LayoutNoteAlertBinding
import app.session.Session
import com.taltanor.R

/** The no-network note: retry starts the app again once the device is online. */
class NAAct : App<LayoutNoteAlertBinding>() {
    override fun getLayoutId() = R.layout.layout_note_alert

    override fun setUp() {
        createBinding().retryButton.setOnClickListener {
            // A fresh type-2 Session on each tap checks the network as it is at that moment.
            if (Session(2, this).isOnline) {
                startActivity(Intent(this, SPAct::class.java))
                finish()
            } else {
                Toast.makeText(this, getString(R.string.check_connection), Toast.LENGTH_LONG).show()
            }
        }
    }
}
