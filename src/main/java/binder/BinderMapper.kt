package binder

import android.view.View

/** Creates the binding for an inflated layout, or null where the layout is not one it knows. */
abstract class BinderMapper {
    abstract fun dependencies(): List<BinderMapper>

    abstract fun getBinding(view: View, layoutId: Int): ContentBinding?

    abstract fun getBindingForViews(views: Array<View>, layoutId: Int): ContentBinding?
}
