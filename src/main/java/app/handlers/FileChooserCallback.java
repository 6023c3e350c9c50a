/*
 * Answers a WVAct's pending WebView file request and handles its pull-to-refresh.
 * WebChromeClientImpl stores the WebView's callback in activity.filePathCallback; onActivityResult
 * hands that callback one Uri or null and then clears the field. onRefresh does not touch the
 * callback and only reloads the page.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.WebPageBinding;

import com.taltanor.ui.activity.WVAct;

public final class FileChooserCallback implements ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {
    public final WVAct webActivity;

    public FileChooserCallback(WVAct webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        WVAct activity = webActivity;
        // Any result but RESULT_OK, or OK with no Uri, hands null to the WebView, which
        // cancels the chooser so it can open again.
        if (result.getResultCode() != Activity.RESULT_OK) {
            ValueCallback<Uri[]> valueCallback = activity.filePathCallback;
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
        } else {
            Intent resultIntent = result.getData();
            // Only the single Uri from the result intent is read, and it is passed on as a
            // one-element array.
            Uri data = resultIntent != null ? resultIntent.getData() : null;
            if (data != null) {
                ValueCallback<Uri[]> valueCallback = activity.filePathCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(new Uri[]{data});
                }
            } else {
                ValueCallback<Uri[]> valueCallback = activity.filePathCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
            }
        }
        // The field is cleared on every path, so a later result with no new request finds null and
        // calls nothing.
        activity.filePathCallback = null;
    }

    @Override
    public void onRefresh() {
        // Without a binding, neither the reload nor the spinner reset happens.
        WebPageBinding binding = webActivity.binding;
        if (binding != null) {
            WebView webView = binding.webView;
            if (webView != null) {
                webView.reload();
            }
            SwipeRefreshLayout swipeRefreshLayout = binding.swipeRefreshLayout;
            if (swipeRefreshLayout != null) {
                // The spinner stops as soon as the reload is requested, because reload only starts
                // loading and does not wait for the page.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
