/*
 * Bindings for the app's layouts, built on ContentBinding and PlainBinding: each holds the views
 * of one layout as fields, either found by id with requireViewById or passed in by whoever builds
 * it. The two form bases keep a nullable handler that subclasses store through setHandler.
 * ListPageBinding marks itself dirty and rebinds as soon as its listener is set, and
 * ListPageBindingImpl's rebind wires the log-out control to the listener's screen. The
 * viewsWithIds tables give the slot numbers that ContentBinding.mapBindings fills for untagged
 * views with those ids.
 */
package app.binding

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.Refresher
import binder.ContentBinding
import binder.PlainBinding
import com.taltanor.R
import com.taltanor.ui.activity.PLAct
import com.taltanor.ui.activity.SIAct
import com.taltanor.ui.activity.SUAct

/** Sign-in form (activity_sign_in): the user id field, its submit and sign-up controls. */
abstract class LrnFormBindingBase(
    root: View,
    @JvmField val lrnInput: EditText,
    @JvmField val container: RelativeLayout,
    @JvmField val snackbarAnchor: RelativeLayout,
    @JvmField val submitLayout: TextView,
    @JvmField val navigateLayout: TextView
) : ContentBinding(root) {
    /**
     * Looked up by id rather than passed in, so the layout must contain sign_in_title, or
     * requireViewById throws during construction.
     */
    @JvmField val title: TextView = root.requireViewById(R.id.sign_in_title)
    /**
     * Null until a subclass's setHandler stores one; being protected, only subclasses write it.
     */
    @JvmField protected var handler: SIAct.EmptyListener? = null

    abstract fun setHandler(handler: SIAct.EmptyListener)
}

/** Sign-up form (activity_sign_up): name, e-mail and mobile fields with submit and sign-in controls. */
abstract class SrtFormBindingBase(
    root: View,
    @JvmField val headerImage: AppCompatImageView,
    @JvmField val emailInput: EditText,
    @JvmField val nameInput: EditText,
    @JvmField val phoneInput: EditText,
    @JvmField val rootLayout: RelativeLayout,
    @JvmField val snackbarAnchor: RelativeLayout,
    @JvmField val headerText: TextView
) : ContentBinding(root) {
    /**
     * Another name for rootLayout; both return the same view.
     */
    val container: RelativeLayout get() = rootLayout
    @JvmField val submitView: View = root.requireViewById(R.id.sign_up_submit)
    @JvmField val navigateView: View = root.requireViewById(R.id.sign_up_navigate)
    @JvmField protected var handler: SUAct.EmptyListener? = null

    abstract fun setHandler(handler: SUAct.EmptyListener)
}

/** Records list (activity_profile_login): the user's details, the rows and the log-out control. */
abstract class ListPageBinding(
    root: View,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val countText: TextView,
    @JvmField val titleText: TextView,
    @JvmField val subtitleText: TextView,
    @JvmField val labelTwo: View,
    @JvmField val footerLayout: ViewGroup,
    @JvmField val logoutButton: View
) : PlainBinding(root) {
    var listener: PLAct.EmptyListener? = null
        set(value) {
            field = value
            // Setting the listener sets bit 0x1 under the binding's lock, so hasPendingBindings
            // turns true and requestRebind runs executeBindings at once on the caller's thread.
            synchronized(this) { dirtyFlags = dirtyFlags or 0x1L }
            requestRebind()
        }
}

class ListPageBindingImpl(view: View) : ListPageBinding(
    view, view.requireViewById(R.id.recycler_view), view.requireViewById(R.id.count_text),
    view.requireViewById(R.id.title_text), view.requireViewById(R.id.subtitle_text),
    view.requireViewById(R.id.label_two), view.requireViewById(R.id.footer_layout),
    view.requireViewById(R.id.logout_button)
) {
    override fun executeBindings() {
        super.executeBindings()
        // PlainBinding's rebind clears dirtyFlags first; then a null listener removes the click
        // listener, and a non-null one sends clicks through Refresher to the listener's activity.
        logoutButton.setOnClickListener(listener?.let { Refresher(it.activity) })
    }
}

/** Web page (act_w_v): the WebView under pull to refresh, with its progress bar. */
abstract class WebPageBinding(
    root: View,
    @JvmField val webView: WebView,
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout,
    @JvmField val progressBar: ProgressBar
) : PlainBinding(root)

class WebPageBindingImpl(view: View, progressBar: ProgressBar, @JvmField val rootLayout: SwipeRefreshLayout, webView: WebView) :
    WebPageBinding(view, webView, rootLayout, progressBar) {
    companion object {
        /**
         * Puts web_view in slot 1 and progress_bar in slot 2 for mapBindings; only views without a
         * String tag are matched this way, since a tagged view takes its slot from its tag.
         */
        @JvmField val viewsWithIds = SparseIntArray().apply {
            put(R.id.web_view, 1)
            put(R.id.progress_bar, 2)
        }
    }
}

/** OTP sign-in (activity_otpsignin). */
class StatusPageBindingImpl(
    view: View,
    @JvmField val infoText: AppCompatTextView,
    @JvmField val headerImage: AppCompatImageView,
    @JvmField val otpInput: AppCompatEditText,
    @JvmField val rootLayout: RelativeLayout,
    @JvmField val verifyButton: AppCompatTextView,
    @JvmField val resendText: AppCompatTextView,
    @JvmField val headerText: TextView
) : PlainBinding(view) {
    companion object {
        /**
         * Views with these ids land in slots 9 to 12, so the mapBindings array must have at least
         * 13 slots; indices past its count are dropped.
         */
        @JvmField val viewsWithIds = SparseIntArray().apply {
            put(R.id.otp_info, 9)
            put(R.id.otp_input, 10)
            put(R.id.otp_resend, 11)
            put(R.id.otp_verify, 12)
        }
    }
}

/** Sign-up OTP verification (activity_otpactivity): one OTP sent to the mobile, one to the e-mail. */
class OrderPageBindingImpl(
    view: View,
    @JvmField val resendText: AppCompatTextView,
    @JvmField val verifyButton: AppCompatTextView,
    @JvmField val headerImage: AppCompatImageView,
    @JvmField val emailOtpInput: EditText,
    @JvmField val mobileOtpInput: AppCompatEditText,
    @JvmField val rootLayout: RelativeLayout,
    @JvmField val headerText: TextView
) : PlainBinding(view) {
    companion object {
        @JvmField val viewsWithIds = SparseIntArray().apply {
            // otp_resend and otp_verify keep slots 9 and 12 as in the sign-in table, with the
            // mobile input at 10 and the e-mail input at 13, so this array needs at least 14
            // slots.
            put(R.id.otp_resend, 9)
            put(R.id.mobile_otp_input, 10)
            put(R.id.otp_verify, 12)
            put(R.id.email_otp_input, 13)
        }
    }
}

/** One row of the records list (item_person_list). */
class ItemPersonListBinding(view: View) : PlainBinding(view) {
    /**
     * Each lookup throws during construction if its id is missing from the row layout.
     */
    @JvmField val applicant: TextView = view.requireViewById(R.id.applicant)
    @JvmField val formName: TextView = view.requireViewById(R.id.form_name)
    @JvmField val fileNumber: TextView = view.requireViewById(R.id.file_number)
    @JvmField val formStatus: TextView = view.requireViewById(R.id.form_status)
}

/** The no-network note (layout_note_alert) with its retry control. */
class LayoutNoteAlertBinding(view: View) : PlainBinding(view) {
    @JvmField val retryButton: View = view.requireViewById(R.id.retry_button)
}

/** Named by the app's mapper for activity_profile_view_all, a layout no screen here opens. */
class ActivityProfileViewAllBinding(view: View) : PlainBinding(view)
