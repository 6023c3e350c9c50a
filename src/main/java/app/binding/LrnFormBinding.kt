/*
 * Binds a one-field form to an SIAct.EmptyListener. setHandler stores the handler, sets a dirty
 * bit and requests a rebind. executeBindings then takes and clears the dirty bits under a lock and
 * attaches two cached click listeners to the form's layouts. The submit listener needs network and
 * non-empty trimmed input; it either shows a bottom-anchored Snackbar or shows the loading view
 * and launches a RegisterUserCoroutine in the view model's scope. The navigate listener opens
 * SUAct and finishes the current activity.
 */
package app.binding

import android.content.Intent
import android.graphics.Color
import android.util.SparseIntArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.google.android.material.snackbar.Snackbar
import com.taltanor.R
import com.taltanor.model.Lrn
import com.taltanor.ui.activity.SIAct
import com.taltanor.ui.activity.SUAct
import kotlinx.coroutines.launch
import util.AppUtils
import app.viewmodel.RegisterUserCoroutine

/**
 * Indexes into bindings follow the binding indexes that mapBindings assigns. Index 0 is the
 * root ScrollView, 1 and 2 are TextViews, 3 and 8 are RelativeLayouts, and 11 is the EditText;
 * changing a layout id shifts these casts.
 */
class LrnFormBinding private constructor(
    view: View,
    bindings: Array<Any?>
) : LrnFormBindingBase(
    view,
    bindings[11] as EditText,
    bindings[3] as RelativeLayout,
    bindings[8] as RelativeLayout,
    bindings[2] as TextView,
    bindings[1] as TextView
) {
    /**
     * Bit 0x1 marks a changed handler and bit 0x2 asks for the first binding; executeBindings acts
     * when either bit in mask 0x3 is set. It starts with every bit set until init narrows it to
     * 0x2, and all later reads and writes happen under synchronized(this).
     */
    private var dirtyFlags: Long = -1L

    /**
     * Cached across rebinds so a new handler reuses the same listener objects; both are created
     * lazily in executeBindings the first time a non-null handler is bound.
     */
    private var submitListener: SubmitClickListener? = null
    private var navigateListener: NavigateClickListener? = null

    /**
     * Clears the tags on the root and both layouts and registers this binding on the root view. It
     * then sets 0x2 and requests a rebind, so executeBindings runs once even before any handler is
     * set.
     */
    init {
        (bindings[0] as ScrollView).tag = null
        navigateLayout.tag = null
        submitLayout.tag = null
        setRootTag(view)
        synchronized(this) {
            dirtyFlags = 0x2L
        }
        requestRebind()
    }

    /**
     * Maps the inflated tree into 14 slots, using viewIndexes for views found by id; the private
     * constructor then casts those slots by index.
     */
    constructor(view: View) : this(view, mapBindings(view, 14, viewIndexes))

    /**
     * The dirty bits are copied and cleared inside the lock, so a setHandler arriving during
     * binding sets a fresh bit and causes another pass. Example: after init the bits are 0x2, and
     * 0x2 and 0x3 is nonzero, so the listener step runs; with a null handler both locals stay
     * null.
     */
    override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0L
        }

        var handlerSubmitAndroidViewViewOnClickListener: SubmitClickListener? =
            null
        var handlerNavigateAndroidViewViewOnClickListener: NavigateClickListener? = null
        val handler = this.handler

        // Reuses the cached listeners and only repoints their handler, so the same listener
        // objects survive handler changes.
        if (dirtyFlags and 0x3L != 0L) {
            if (handler != null) {
                handlerSubmitAndroidViewViewOnClickListener = this.submitListener
                if (handlerSubmitAndroidViewViewOnClickListener == null) {
                    handlerSubmitAndroidViewViewOnClickListener = SubmitClickListener()
                    this.submitListener = handlerSubmitAndroidViewViewOnClickListener
                }
                handlerSubmitAndroidViewViewOnClickListener.handler = handler
                handlerNavigateAndroidViewViewOnClickListener = this.navigateListener
                if (handlerNavigateAndroidViewViewOnClickListener == null) {
                    handlerNavigateAndroidViewViewOnClickListener = NavigateClickListener()
                    this.navigateListener = handlerNavigateAndroidViewViewOnClickListener
                }
                handlerNavigateAndroidViewViewOnClickListener.handler = handler
            }
        }
        // This also runs when handler is null; both listeners passed are then null, which removes
        // any click listeners set earlier.
        if (dirtyFlags and 0x3L != 0L) {
            navigateLayout.setOnClickListener(handlerNavigateAndroidViewViewOnClickListener)
            submitLayout.setOnClickListener(handlerSubmitAndroidViewViewOnClickListener)
        }
    }

    /**
     * True from init or setHandler until the next executeBindings clears the bits.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) return true
        }
        return false
    }

    /**
     * The handler field is written before the bit is set, so the rebind that follows reads the new
     * handler.
     */
    override fun setHandler(handler: SIAct.EmptyListener) {
        this.handler = handler
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyHandlerChanged()
        requestRebind()
    }

    /**
     * Submitting requires network first, then non-empty trimmed input, before registration starts.
     */
    class SubmitClickListener : View.OnClickListener {
        lateinit var handler: SIAct.EmptyListener

        override fun onClick(view: View) {
            handler.let { handler ->
                handler.activity.let {act->
                    act.networkChecker?.let{net->
                        if(net.isNetworkAvailable)
                        {

                            // Trimmed, so input of only spaces counts as empty and gets the error
                            // Snackbar.
                            if(act.binding?.lrnInput?.text.toString().trim().isEmpty())
                            {

                                // The Snackbar's layout params are cast to
                                // FrameLayout.LayoutParams and given bottom gravity, then its view
                                // gets a fixed background color. The return leaves onClick only
                                // when the anchor is non-null.
                                act.binding?.snackbarAnchor?.let{layout->
                                    val snackBar = Snackbar.make(layout, act.getString(R.string.registration_error), Snackbar.LENGTH_LONG)
                                    val view = snackBar.view
                                    val params = view.layoutParams
                                    val frameLayoutParams = params as FrameLayout.LayoutParams // Use FrameLayout.LayoutParams
                                    frameLayoutParams.gravity = Gravity.BOTTOM
                                    view.layoutParams = frameLayoutParams

                                    val color = Color.parseColor("#AC0000")
                                    view.setBackgroundColor(color)
                                    snackBar.show()
                                    return
                                }
                            }
                            else if(act.binding?.lrnInput?.text.toString().trim().isNotEmpty())
                            {
                                // The loading view is first detached from any current parent,
                                // because addView throws for a view that still has a parent.
                                if(act.isLoading)
                                {
                                    (act.loadingView().parent as? ViewGroup)?.removeView(act.loadingView())
                                    act.binding?.container?.addView(act.loadingView())
                                }


                                // A fresh nKey is made on each click, and hKey is the hash of nKey
                                // joined with a fixed suffix. Both go to the coroutine with the
                                // input.
                                val nKey = AppUtils.nKey()
                                val hKey = AppUtils.hash(nKey + "SALT_PLACEHOLDER")

                                // The LRN is sent trimmed, as emptiness was checked on the trimmed
                                // text.
                                val lrn = Lrn(act.binding?.lrnInput?.text.toString().trim())

                                // RegisterUserCoroutine is passed as the launch block, so it runs
                                // in the view model's scope and is cancelled when the view model
                                // is cleared, not when the activity is.
                                act.viewModel.viewModelScope.launch(
                                        block = RegisterUserCoroutine(
                                                registrationViewModel = act.viewModel,
                                                nKey = nKey,
                                                hKey = hKey,
                                                lrn = lrn
                                        )
                                )
                            }
                            else
                            {

                                act.binding?.snackbarAnchor?.let{layout->
                                    val snackBar = Snackbar.make(layout, act.getString(R.string.lrn_errorMessage), Snackbar.LENGTH_LONG)
                                    val view = snackBar.view
                                    val params = view.layoutParams
                                    val frameLayoutParams = params as FrameLayout.LayoutParams // Use FrameLayout.LayoutParams
                                    frameLayoutParams.gravity = Gravity.BOTTOM
                                    view.layoutParams = frameLayoutParams

                                    val color = Color.parseColor("#AC0000")
                                    view.setBackgroundColor(color)
                                    snackBar.show()
                                    return
                                }
                            }

                        }
                        else
                        {
                            // Without network nothing is validated; only a Toast is shown.
                            Toast.makeText(act, act.getString(R.string.check_connection), Toast.LENGTH_LONG).show()
                        }
                    }

                }
            }
        }
    }



    /**
     * Starts SUAct and finishes the current activity, so Back does not return to this form.
     */
    class NavigateClickListener : View.OnClickListener {
        lateinit var handler: SIAct.EmptyListener

        override fun onClick(view: View) {
            handler.let { handler ->
                handler.activity.let {act->
                    act.startActivity(Intent(act, SUAct::class.java))
                    act.finish()
                }
            }
        }
    }



    /**
     * Ids listed here get binding indexes 3 through 13. The constructor's casts of slots 3, 8 and
     * 11 depend on these entries.
     */
    companion object {

        // view ids mapped to their binding indexes
        private val viewIndexes = SparseIntArray().apply{
            put(R.id.form_container, 3)
            put(2131296668, 4)
            put(2131296512, 5)
            put(2131296826, 6)
            put(2131296812, 7)
            put(R.id.snackbar_anchor, 8)
            put(2131296821, 9)
            put(2131296803, 10)
            put(R.id.email_input, 11)
            put(2131296807, 12)
            put(2131296808, 13)
        }
    }

}
