package app

import android.view.View

/** The log-out control's click: hands it to the screen's refreshData(). */
class Refresher(private val listener: RefreshListener) : View.OnClickListener {
    interface RefreshListener {
        fun refreshData()
    }

    override fun onClick(view: View) = listener.refreshData()
}
