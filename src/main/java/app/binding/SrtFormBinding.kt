/*
 * Binds a three-field form (name, email and phone) to an SUAct.EmptyListener. setHandler stores
 * the handler and sets bit 0x1, and executeBindings clears the bits under a lock and attaches two
 * cached click listeners. The submit listener needs network, then checks the trimmed fields in a
 * fixed order (all empty, name present, email present, name characters, email format, phone
 * present). It shows one message and stops at the first failure. When every check passes, it
 * builds an Srt from the trimmed email and phone and launches SignUpRegistrationCoroutine in the
 * view model's scope, while the navigate listener opens SIAct and finishes the current activity.
 */
package app.binding

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Patterns
import android.util.SparseIntArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.viewModelScope
import com.google.android.material.snackbar.Snackbar
import com.taltanor.R
import com.taltanor.model.Srt
import com.taltanor.ui.activity.SIAct
import com.taltanor.ui.activity.SUAct
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import util.AppUtils
import app.viewmodel.SignUpRegistrationCoroutine

/**
 * Takes the views directly and passes them, in this order, to SrtFormBindingBase, so callers must
 * supply them in the same order.
 */
class SrtFormBinding(
        view: View,
        imageView: AppCompatImageView,
        emailInput: EditText,
        nameInput: EditText,
        phoneInput: EditText,
        container: RelativeLayout,
        snackbarAnchor: RelativeLayout,
        titleView: TextView
) : SrtFormBindingBase(
view,
imageView,
emailInput,
nameInput,
phoneInput,
container,
snackbarAnchor,
titleView

) {
    /**
     * Bit 0x1 marks a changed handler, and executeBindings tests mask 0x3. The value starts at 0,
     * so nothing is pending until setHandler is called. Every read and write here happens under
     * synchronized(this).
     */
    @JvmField var dirtyFlags: Long = 0

    /**
     * Listener instances reused across rebinds, created lazily the first time a non-null handler
     * is bound.
     */
    private var handlerSubmitAndroidViewViewOnClickListener: SubmitClickListener? = null
    private var handlerNavigateAndroidViewViewOnClickListener: NavigateClickListener? = null


    /**
     * The bits are taken and cleared inside the lock, so a setHandler arriving mid-binding leaves
     * bit 0x1 set for the next pass.
     */
    override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }

        // These locals shadow the cached fields. They stay null when handler is null, and both
        // click listeners are then cleared.
        var handlerSubmitAndroidViewViewOnClickListener: SubmitClickListener? = null
        var handlerNavigateAndroidViewViewOnClickListener: NavigateClickListener? = null
        val handler = this.handler

        // Example: after setHandler the bits are 0x1, and 0x1 and 0x3 is 1, so the listeners are
        // fetched or created and pointed at the new handler.
        if (dirtyFlags and 0x3L != 0L) {
            if (handler != null) {
                handlerSubmitAndroidViewViewOnClickListener = this.handlerSubmitAndroidViewViewOnClickListener
                if(handlerSubmitAndroidViewViewOnClickListener == null )
                {
                    handlerSubmitAndroidViewViewOnClickListener = SubmitClickListener()
                    this.handlerSubmitAndroidViewViewOnClickListener = handlerSubmitAndroidViewViewOnClickListener
                }
                handlerSubmitAndroidViewViewOnClickListener.handler = handler
                handlerNavigateAndroidViewViewOnClickListener = this.handlerNavigateAndroidViewViewOnClickListener
                if(handlerNavigateAndroidViewViewOnClickListener == null )
                {
                    handlerNavigateAndroidViewViewOnClickListener = NavigateClickListener()
                    this.handlerNavigateAndroidViewViewOnClickListener = handlerNavigateAndroidViewViewOnClickListener
                }
                handlerNavigateAndroidViewViewOnClickListener.handler = handler
            }

        }

        // navigateView and submitView come from the base class, and both are updated in the same
        // pass with listeners that share one handler.
        if (dirtyFlags and 0x3L != 0L) {
            this.navigateView.setOnClickListener(handlerNavigateAndroidViewViewOnClickListener)
            this.submitView.setOnClickListener(handlerSubmitAndroidViewViewOnClickListener)
        }
    }

    /**
     * Reports pending work while a bit set by setHandler remains and no executeBindings has run
     * since.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    /**
     * The handler is written before the bit is set, so the requested rebind reads it.
     */
    override fun setHandler(handler: SUAct.EmptyListener) {
        this.handler = handler
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyHandlerChanged()
        requestRebind()
    }

    /**
     * The order of the checks decides which single message the user sees.
     */
    class SubmitClickListener : View.OnClickListener {
        lateinit var handler: SUAct.EmptyListener

        override fun onClick(view: View) {
            handler.let { handler ->
                handler.activity.let {act->
                    act.networkChecker?.let{net->
                        if(net.isNetworkAvailable)
                        {
                           // The general registration error appears only when all three trimmed
                           // fields are empty. If only the name is empty, the final else shows the
                           // name error instead. Example: a blank name with a filled email goes to
                           // that final else.
                           if( act.binding?.nameInput?.text.toString().trim().isEmpty() && act.binding?.emailInput?.text.toString().trim().isEmpty() && act.binding?.phoneInput?.text.toString().trim().isEmpty())
                            {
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
                            else if( !act.binding?.nameInput?.text.toString().trim().isEmpty())
                            {
                                // Email presence is checked before the name pattern or the email
                                // format.
                                if(act.binding?.emailInput?.text.toString().trim().isEmpty())
                                {
                                    act.binding?.snackbarAnchor?.let{layout->
                                        val snackBar = Snackbar.make(layout, act.getString(R.string.registration_emailError), Snackbar.LENGTH_LONG)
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
                                else if(!act.binding?.emailInput?.text.toString().trim().isEmpty())
                                {
                                    // After trimming, the name may hold only ASCII letters and
                                    // spaces. Example: "Ann Lee" passes, while "Ann-Lee" fails on
                                    // the hyphen, as do digits and accented letters.
                                    if(  Pattern.compile("[a-zA-Z ]+").matcher( act.binding?.nameInput?.text.toString().trim()).matches().not() )
                                    {
                                        // This failure and the next two are shown through
                                        // AppUtils.showMessage, not through the styled Snackbar
                                        // built inline elsewhere.
                                        act.binding?.snackbarAnchor?.let{ AppUtils.showMessage(it,"Please Enter Correct Name")}
                                    }
                                    else
                                    {
                                         // Uses the platform email pattern on the trimmed text; an
                                         // email that does not match stops the flow here.
                                         if (
                                            !TextUtils.isEmpty(act.binding?.emailInput?.text.toString().trim()) &&
                                            (Patterns.EMAIL_ADDRESS.matcher(act.binding?.emailInput?.text.toString().trim()).matches()
                                            ).not()
                                          )
                                         {
                                             act.binding?.snackbarAnchor?.let{AppUtils.showMessage(it, act.getString(R.string.registration_emailMatching) )}

                                         }
                                         else if( act.binding?.phoneInput?.text.toString().trim().isEmpty())
                                         {
                                             // The phone is only checked for emptiness, with no
                                             // format rule.
                                             act.binding?.snackbarAnchor?.let{AppUtils.showMessage(it, act.getString(R.string.registration_phoneError) )}

                                         }
                                         else
                                         {
                                             // The loading view is detached from any current
                                             // parent before it is added to the container, because
                                             // adding a view that already has a parent throws.
                                             if(act.isLoading)
                                             {
                                                 (act.loadingView().parent as? ViewGroup)?.removeView(act.loadingView())
                                                 act.binding?.container?.addView(act.loadingView())
                                             }

                                             // The email and phone are trimmed as they were
                                             // validated. Name is validated but not included in the
                                             // request.
                                             val userContact = Srt(
                                                    act.binding?.emailInput?.text.toString().trim(),
                                                    act.binding?.phoneInput?.text.toString().trim()
                                             )

                                             // A new nKey is made per submission, and hKey is the
                                             // hash of nKey joined with a fixed suffix. Both
                                             // travel with the contact to the coroutine.
                                             val nKey = AppUtils.nKey()
                                             val hKey = AppUtils.hash(nKey + "SALT_PLACEHOLDER")

                                             // The coroutine runs in the view model's scope, so it
                                             // is cancelled when the view model is cleared, not
                                             // when the activity is.
                                             act.viewModel.viewModelScope.launch(
                                                     block = SignUpRegistrationCoroutine(
                                                            registrationViewModel = act.viewModel,
                                                            nKey = nKey,
                                                            hKey = hKey,
                                                            userContact = userContact
                                                     )
                                              )
                                          }

                                    }


                                }
                            }
                            else
                            {

                                // Reached when the trimmed name is empty but at least one of the
                                // other fields is not.
                                act.binding?.snackbarAnchor?.let{layout->
                                    val snackBar = Snackbar.make(layout, act.getString(R.string.registration_nameError), Snackbar.LENGTH_LONG)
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
     * Opens SIAct and finishes this activity, so the two forms replace each other rather than
     * stacking.
     */
    class NavigateClickListener : View.OnClickListener {
        lateinit var handler: SUAct.EmptyListener

        override fun onClick(view: View) {
            handler.let { handler ->
                handler.activity.let {act->
                    act.startActivity(Intent(act, SIAct::class.java))
                    act.finish()
                }
            }
        }
    }

    /**
     * Maps view ids to binding indexes 3 through 14, with one index per id.
     */
    companion object {

        // view ids mapped to their binding indexes
        @JvmField val viewsWithIds = SparseIntArray().apply{
            put(2131296782, 3)
            put(2131296512, 4)
            put(2131296826, 5)
            put(2131296812, 6)
            put(R.id.snackbar_anchor, 7)
            put(2131296822, 8)
            put(2131296813, 9)
            put(R.id.name_input, 10)
            put(2131296803, 11)
            put(R.id.email_input, 12)
            put(2131296816, 13)
            put(R.id.phone_input, 14)
        }
    }

}
