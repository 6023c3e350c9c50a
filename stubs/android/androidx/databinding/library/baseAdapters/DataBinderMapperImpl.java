// Stand-in for the data-binding library's base-adapters mapper, which is not served here: the
// app's mapper lists it as a dependency, and it maps no layout.
package androidx.databinding.library.baseAdapters;

import android.view.View;

import binder.BinderMapper;
import binder.ContentBinding;

import java.util.Collections;
import java.util.List;

public class DataBinderMapperImpl extends BinderMapper {
    @Override
    public List<BinderMapper> dependencies() {
        return Collections.emptyList();
    }

    @Override
    public ContentBinding getBinding(View view, int layoutId) {
        return null;
    }

    @Override
    public ContentBinding getBindingForViews(View[] views, int layoutId) {
        return null;
    }
}
