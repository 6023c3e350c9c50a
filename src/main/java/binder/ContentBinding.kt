package binder

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import com.taltanor.R

/**
 * The app's own view binding base (Android's data-binding runtime is not used): the root view, the
 * views found by tag and id, and the rebind cycle that its subclasses fill in.
 */
abstract class ContentBinding(@JvmField val root: View) {
    abstract fun executeBindings()

    abstract fun hasPendingBindings(): Boolean

    /** Runs the pending bindings at once, on the calling thread. */
    fun requestRebind() {
        if (hasPendingBindings()) executeBindings()
    }

    /** Stores this binding on its root view, where the mapper stores the bindings it creates too. */
    fun setRootTag(view: View) = view.setTag(R.id.dataBinding, this)

    /** No property callbacks are registered on these bindings, so a handler change has no one to tell. */
    open fun notifyHandlerChanged() {}

    companion object {
        /**
         * Walks the tree under root and returns count slots: the root's "layout/..." tag is slot 0,
         * a "binding_N" tag is slot N, and any other view whose id is in viewsWithIds takes the slot
         * mapped to it. Slots with no view stay null.
         */
        @JvmStatic
        fun mapBindings(root: View, count: Int, viewsWithIds: SparseIntArray?): Array<Any?> {
            val slots = arrayOfNulls<Any>(count)
            fun visit(view: View) {
                val tag = view.tag as? String
                val index = when {
                    tag == null -> viewsWithIds?.get(view.id, -1) ?: -1
                    tag.startsWith("layout/") -> 0
                    tag.startsWith("binding_") -> tag.substringAfter('_').toInt()
                    else -> -1
                }
                if (index in slots.indices && slots[index] == null) slots[index] = view
                if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
            }
            visit(root)
            return slots
        }
    }
}

/** A binding with no variables: its rebind only clears the dirty flags. */
open class PlainBinding(root: View) : ContentBinding(root) {
    @JvmField var dirtyFlags = 0L

    override fun executeBindings() {
        synchronized(this) { dirtyFlags = 0L }
    }

    override fun hasPendingBindings() = synchronized(this) { dirtyFlags != 0L }
}
