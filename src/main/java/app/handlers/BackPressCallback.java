/*
 * Handles the back action on the web screen by emptying the WebView and moving to PLAct. Once
 * added to the activity's dispatcher it takes each back press, since it is created enabled and
 * nothing here disables it.
 */
package app.handlers;

import android.content.Intent;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import app.binding.WebPageBinding;
import app.App;

import com.taltanor.ui.activity.PLAct;
import com.taltanor.ui.activity.WVAct;

public final class BackPressCallback extends OnBackPressedCallback {
    public final WVAct webActivity;

    public BackPressCallback(WVAct webActivity) {
        super(true);
        this.webActivity = webActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        WVAct activity = webActivity;
        WebPageBinding binding = activity.binding;
        WebView webView = binding != null ? binding.webView : null;
        if (webView != null) {
            // clearCache(true) deletes the cached files on disk as well as those held in memory.
            webView.clearCache(true);
        }
        binding = activity.binding;
        webView = binding != null ? binding.webView : null;
        if (webView != null) {
            webView.clearHistory();
        }
        binding = activity.binding;
        webView = binding != null ? binding.webView : null;
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        // PLAct is started before this activity finishes.
        activity.startActivity(new Intent(App.context, PLAct.class));
        activity.finish();
    }
}
