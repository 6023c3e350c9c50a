/*
 * Turns an inflated root view and a layout resource id into the matching binding object. Resource
 * ids are first translated through layoutIds into a local case number from 1 to 9, and unknown ids
 * give null. For a known id the root view's tag must equal the expected string, or the call
 * throws. Five layouts get a binding built from the view alone. The other four first collect their
 * child views with ContentBinding.mapBindings, build the binding, register it on the root view and
 * request a rebind. dependencies supplies the AndroidX base-adapters mapper alongside this one.
 */
package com.taltanor;

import app.binding.ActivityProfileViewAllBinding;
import app.binding.ItemPersonListBinding;
import app.binding.LayoutNoteAlertBinding;
import app.binding.ListPageBindingImpl;
import app.binding.LrnFormBinding;
import app.binding.OrderPageBindingImpl;
import app.binding.SrtFormBinding;
import app.binding.StatusPageBindingImpl;
import app.binding.WebPageBindingImpl;

import binder.BinderMapper;
import binder.ContentBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends BinderMapper {
    /**
     * Maps a layout resource id to its case number below; get returns 0 for an id that was never
     * put, and the > 0 checks treat that as not handled here.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(9);

    @Override
    public final List<BinderMapper> dependencies() {
        // Sized for its single entry, the AndroidX base-adapters mapper.
        List<BinderMapper> result = new ArrayList<BinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ContentBinding getBinding(View view, int layoutId) {
        // A result of 0 means this mapper has no entry for the layout.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                // A null tag fails with this RuntimeException before any comparison; a wrong
                // non-null tag gets the IllegalArgumentException in its case instead.
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
            case  1:{
                if ("layout/act_w_v_0".equals(tag)) {
                    // mapBindings fills an array of 3 views with the root layout at index 0; a
                    // cast below fails with ClassCastException if the view at that index has
                    // another type.
                    Object[] bindings = ContentBinding.mapBindings(view, 3, WebPageBindingImpl.viewsWithIds);
                    ProgressBar progressBar = (ProgressBar) bindings[2];
                    SwipeRefreshLayout rootLayout = (SwipeRefreshLayout) bindings[0];
                    WebView webView = (WebView) bindings[1];
                    WebPageBindingImpl binding = new WebPageBindingImpl(view, progressBar, rootLayout, webView);
                    // All bits are set while the binding's views are prepared, then replaced under
                    // the lock by the final value before requestRebind.
                    binding.dirtyFlags = -1L;
                    binding.rootLayout.setTag(null);
                    // Stores the binding on the root view under R.id.dataBinding, so the view
                    // carries its binding from here on.
                    view.setTag(R.id.dataBinding, binding);
                    // The final flag is written while holding the binding's monitor.
                    synchronized (binding) {
                        binding.dirtyFlags = 1L;
                    }
                    // Called only after the flag is set and the binding is stored on the view.
                    binding.requestRebind();
                    return binding;
                }
                // Reached for any non-null tag other than the expected string, for example a tag
                // from another layout.
                throw new IllegalArgumentException("The tag for act_w_v is invalid. Received: " + tag);
            }
            case  2:{
                if ("layout/activity_otpactivity_0".equals(tag)) {
                    // mapBindings is asked for 14 entries here, with index 0 again the root
                    // layout.
                    Object[] bindings = ContentBinding.mapBindings(view, 14, OrderPageBindingImpl.viewsWithIds);
                    AppCompatTextView textView9 = (AppCompatTextView) bindings[9];
                    AppCompatTextView textView12 = (AppCompatTextView) bindings[12];
                    AppCompatImageView headerImage = (AppCompatImageView) bindings[1];
                    AppCompatTextView textView8 = (AppCompatTextView) bindings[8];
                    EditText editText13 = (EditText) bindings[13];
                    AppCompatEditText editText10 = (AppCompatEditText) bindings[10];
                    AppCompatImageView imageView4 = (AppCompatImageView) bindings[4];
                    LinearLayout linearLayout11 = (LinearLayout) bindings[11];
                    RelativeLayout rootLayout = (RelativeLayout) bindings[0];
                    AppCompatTextView textView7 = (AppCompatTextView) bindings[7];
                    RelativeLayout relativeLayout3 = (RelativeLayout) bindings[3];
                    AppCompatTextView textView6 = (AppCompatTextView) bindings[6];
                    TextView headerText = (TextView) bindings[2];
                    AppCompatTextView textView5 = (AppCompatTextView) bindings[5];
                    // The binding receives the header image, header text and root layout among its
                    // eight view arguments; their tags are cleared next.
                    OrderPageBindingImpl binding = new OrderPageBindingImpl(view, textView9, textView12, headerImage,
                            editText13, editText10, rootLayout, headerText);
                    binding.dirtyFlags = -1L;
                    // Clears the tags of the three views the binding keeps, once mapping is done.
                    binding.headerImage.setTag(null);
                    binding.rootLayout.setTag(null);
                    binding.headerText.setTag(null);
                    view.setTag(R.id.dataBinding, binding);
                    synchronized (binding) {
                        // 2L here, against 1L for the web page layout; in each case a single bit
                        // replaces the all-bits value set above.
                        binding.dirtyFlags = 2L;
                    }
                    binding.requestRebind();
                    return binding;
                }
                throw new IllegalArgumentException("The tag for activity_otpactivity is invalid. Received: " + tag);
            }
            case  3:{
                if ("layout/activity_otpsignin_0".equals(tag)) {
                    // Same sequence as the previous case, with 13 mapped entries and the
                    // StatusPageBindingImpl view table.
                    Object[] bindings = ContentBinding.mapBindings(view, 13, StatusPageBindingImpl.viewsWithIds);
                    AppCompatTextView textView9 = (AppCompatTextView) bindings[9];
                    AppCompatImageView headerImage = (AppCompatImageView) bindings[1];
                    AppCompatTextView textView8 = (AppCompatTextView) bindings[8];
                    AppCompatEditText editText10 = (AppCompatEditText) bindings[10];
                    AppCompatImageView imageView4 = (AppCompatImageView) bindings[4];
                    RelativeLayout rootLayout = (RelativeLayout) bindings[0];
                    AppCompatTextView textView7 = (AppCompatTextView) bindings[7];
                    RelativeLayout relativeLayout3 = (RelativeLayout) bindings[3];
                    AppCompatTextView textView6 = (AppCompatTextView) bindings[6];
                    AppCompatTextView textView12 = (AppCompatTextView) bindings[12];
                    AppCompatTextView textView11 = (AppCompatTextView) bindings[11];
                    TextView headerText = (TextView) bindings[2];
                    AppCompatTextView textView5 = (AppCompatTextView) bindings[5];
                    StatusPageBindingImpl binding = new StatusPageBindingImpl(view, textView9, headerImage, editText10,
                            rootLayout, textView12, textView11, headerText);
                    binding.dirtyFlags = -1L;
                    binding.headerImage.setTag(null);
                    binding.rootLayout.setTag(null);
                    binding.headerText.setTag(null);
                    view.setTag(R.id.dataBinding, binding);
                    synchronized (binding) {
                        binding.dirtyFlags = 2L;
                    }
                    binding.requestRebind();
                    return binding;
                }
                throw new IllegalArgumentException("The tag for activity_otpsignin is invalid. Received: " + tag);
            }
            case  4:{
                if ("layout/activity_profile_login_0".equals(tag)) {
                    // This case and cases 5, 6, 8 and 9 construct the binding from the view alone,
                    // with no mapping, tag registration or rebind request here.
                    return new ListPageBindingImpl(view);
                }
                throw new IllegalArgumentException("The tag for activity_profile_login is invalid. Received: " + tag);
            }
            case  5:{
                if ("layout/activity_profile_view_all_0".equals(tag)) {
                    return new ActivityProfileViewAllBinding(view);
                }
                throw new IllegalArgumentException("The tag for activity_profile_view_all is invalid. Received: " + tag);
            }
            case  6:{
                if ("layout/activity_sign_in_0".equals(tag)) {
                    return new LrnFormBinding(view);
                }
                throw new IllegalArgumentException("The tag for activity_sign_in is invalid. Received: " + tag);
            }
            case  7:{
                if ("layout/activity_sign_up_0".equals(tag)) {
                    // Fifteen entries are mapped, the most of any mapping case.
                    Object[] bindings = ContentBinding.mapBindings(view, 15, SrtFormBinding.viewsWithIds);
                    AppCompatImageView headerImage = (AppCompatImageView) bindings[1];
                    EditText editText12 = (EditText) bindings[12];
                    EditText editText10 = (EditText) bindings[10];
                    EditText editText14 = (EditText) bindings[14];
                    AppCompatImageView imageView4 = (AppCompatImageView) bindings[4];
                    RelativeLayout rootLayout = (RelativeLayout) bindings[0];
                    RelativeLayout relativeLayout7 = (RelativeLayout) bindings[7];
                    RelativeLayout relativeLayout3 = (RelativeLayout) bindings[3];
                    AppCompatTextView textView11 = (AppCompatTextView) bindings[11];
                    AppCompatTextView textView6 = (AppCompatTextView) bindings[6];
                    AppCompatTextView textView9 = (AppCompatTextView) bindings[9];
                    AppCompatTextView textView13 = (AppCompatTextView) bindings[13];
                    AppCompatTextView textView8 = (AppCompatTextView) bindings[8];
                    TextView headerText = (TextView) bindings[2];
                    AppCompatTextView textView5 = (AppCompatTextView) bindings[5];
                    SrtFormBinding binding = new SrtFormBinding(view, headerImage, editText12, editText10, editText14,
                            rootLayout, relativeLayout7, headerText);
                    // Same flag, tag and rebind sequence as the other mapped layouts, with 2L as
                    // the final flag.
                    binding.dirtyFlags = -1L;
                    binding.headerImage.setTag(null);
                    binding.rootLayout.setTag(null);
                    binding.headerText.setTag(null);
                    view.setTag(R.id.dataBinding, binding);
                    synchronized (binding) {
                        binding.dirtyFlags = 2L;
                    }
                    binding.requestRebind();
                    return binding;
                }
                throw new IllegalArgumentException("The tag for activity_sign_up is invalid. Received: " + tag);
            }
            case  8:{
                if ("layout/item_person_list_0".equals(tag)) {
                    return new ItemPersonListBinding(view);
                }
                throw new IllegalArgumentException("The tag for item_person_list is invalid. Received: " + tag);
            }
            case  9:{
                if ("layout/layout_note_alert_0".equals(tag)) {
                    return new LayoutNoteAlertBinding(view);
                }
                throw new IllegalArgumentException("The tag for layout_note_alert is invalid. Received: " + tag);
            }
            }
        }
        // Reached only when layoutIds has no entry for layoutId, since every case returns or
        // throws.
        return null;
    }

    @Override
    public final ContentBinding getBindingForViews(View[] views, int layoutId) {
        // An empty array returns null before the id lookup, so views[0] below always exists.
        if (views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked, and only for a mapped id; when the tag is
            // present, the method still returns null.
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    static {
        // Local ids 1 to 9 follow the case numbers in getBinding; a layout put here without a
        // matching case makes getBinding return null.
        layoutIds.put(R.layout.act_w_v, 1);
        layoutIds.put(R.layout.activity_otpactivity, 2);
        layoutIds.put(R.layout.activity_otpsignin, 3);
        layoutIds.put(R.layout.activity_profile_login, 4);
        // This entry is keyed by a literal id rather than an R.layout constant and maps to case 5.
        layoutIds.put(2131492896, 5);
        layoutIds.put(R.layout.activity_sign_in, 6);
        layoutIds.put(R.layout.activity_sign_up, 7);
        layoutIds.put(R.layout.item_person_list, 8);
        layoutIds.put(R.layout.layout_note_alert, 9);
    }
}
