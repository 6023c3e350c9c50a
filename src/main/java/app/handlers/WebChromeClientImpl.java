/*
 * Opens the system document picker when a page asks for a file. The WebView's callback is stored
 * in activity.filePathCallback, which FileChooserCallback later answers and clears. The intent
 * accepts any MIME type.
 */
package app.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.taltanor.ui.activity.WVAct;

public final class WebChromeClientImpl extends WebChromeClient {
    public final WVAct webActivity;

    public WebChromeClientImpl(WVAct webActivity) {
        super();
        this.webActivity = webActivity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        WVAct activity = webActivity;
        activity.filePathCallback = valueCallback;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            activity.permissionLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ValueCallback<Uri[]> pendingCallback = activity.filePathCallback;
            if (pendingCallback != null) {
                pendingCallback.onReceiveValue(null);
            }
            activity.filePathCallback = null;
        }
        // Returning true tells the WebView that this client will answer the callback.
        return true;
    }
}
