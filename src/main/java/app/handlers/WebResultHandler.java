/*
 * Observes WVAct's LiveData. For type 0 it receives a VUFlag, and when the result carries a
 * non-empty pvalue it sets up the web page: refresh and touch listeners, WebView settings, a POST
 * of the stored token to the activity's url, insets, storage permission, the web clients and the
 * back callback. For any other type it receives an Lrp, and while firstLoad is true it blanks the
 * stored login values, empties the WebView and restarts at SIAct. The binding is read again before
 * each step, so a step is skipped when the binding or its view is null.
 */
package app.handlers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.WebPageBinding;
import app.App;
import app.util.PrefsManager;
import app.util.WebViewClientImpl;

import com.taltanor.R;
import com.taltanor.model.Lrp;
import com.taltanor.model.VUFlag;
import com.taltanor.ui.activity.SIAct;
import com.taltanor.ui.activity.WVAct;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import insets.InsetsListener;
import insets.SystemBars;

import kotlin.text.Charsets;

public final class WebResultHandler implements Observer {
    /**
     * Fixed at construction: 0 expects a VUFlag, and any other value expects an Lrp.
     */
    public final int type;
    public final WVAct webActivity;

    public WebResultHandler(WVAct webActivity, int type) {
        this.type = type;
        this.webActivity = webActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (type) {
            case 0: {
                // The cast assumes a LiveData of VUFlag. A null value passes the cast and falls
                // through without any action.
                VUFlag flag = (VUFlag) obj;
                if (flag != null) {
                    if (flag.getResultFlag() == 1) {
                        // An empty pvalue ends handling with no setup and no message. getResult
                        // must not be null here, or this call throws.
                        if (flag.getResult().getPvalue().length() > 0) {
                            String pvalue = flag.getResult().getPvalue();
                            WebPageBinding binding = webActivity.binding;
                            if (binding != null) {
                                SwipeRefreshLayout swipeRefreshLayout = binding.swipeRefreshLayout;
                                if (swipeRefreshLayout != null) {
                                    // The FileChooserCallback instance here serves only as the
                                    // refresh listener, which reloads the page.
                                    swipeRefreshLayout.setOnRefreshListener(new FileChooserCallback(webActivity));
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                View view = binding.webView;
                                if (view != null) {
                                    // TouchListener type 0 allows pull-to-refresh only while the
                                    // WebView is scrolled to its top.
                                    view.setOnTouchListener(new TouchListener(0, webActivity));
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    // The settings enable JavaScript, DOM storage, database
                                    // storage and access to files and content URIs.
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        settings.setJavaScriptEnabled(true);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        settings.setDomStorageEnabled(true);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        settings.setAllowFileAccess(true);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        settings.setDatabaseEnabled(true);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        settings.setAllowContentAccess(true);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        settings.setAllowFileAccess(true);
                                        settings.setAllowContentAccess(true);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        // Pages loaded from file URLs are not allowed to read
                                        // content from any origin.
                                        settings.setAllowUniversalAccessFromFileURLs(false);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        // LOAD_NO_CACHE makes the WebView fetch each resource from
                                        // the network instead of its cache.
                                        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        settings.setLoadsImagesAutomatically(true);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    if (settings != null) {
                                        // Lets page scripts open new windows without a user
                                        // gesture.
                                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                                    }
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    webView.setBackgroundColor(webActivity.getColor(R.color.white));
                                }
                            }
                            // The POST body is Key= followed by the stored token; for example, a
                            // token abc gives Key=abc.
                            String postData = "Key=" + PrefsManager.getInstance(webActivity).prefs.getString("TOKEN", "");
                            String url = webActivity.url;
                            // With a null url nothing is posted, but the rest of the setup still
                            // runs.
                            if (url != null) {
                                binding = webActivity.binding;
                                if (binding != null) {
                                    WebView webView = binding.webView;
                                    if (webView != null) {
                                        byte[] bytes = postData.getBytes(Charsets.UTF_8);
                                        // postUrl sends the bytes as the request body. It runs
                                        // before the WebViewClient below is attached.
                                        webView.postUrl(url, bytes);
                                    }
                                }
                            }
                            int sdkInt = Build.VERSION.SDK_INT;
                            // Only on API 35 and up does the window stop fitting the system bars,
                            // with insets handled by InsetsListener type 19 and bar appearance set
                            // through SystemBars.
                            if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                                WindowCompat.setDecorFitsSystemWindows(webActivity.getWindow(), false);
                                ViewCompat.setOnApplyWindowInsetsListener(webActivity.binding.root, new InsetsListener(19));
                                WindowInsetsController insetsController = webActivity.getWindow().getInsetsController();
                                if (insetsController != null) {
                                    SystemBars.applyAppearance(insetsController);
                                }
                            }
                            // Below API 29 it requests write-storage permission when that
                            // permission is not yet granted, using the activity's requestCode.
                            // Android delivers the answer to the activity, not to this observer.
                            if (sdkInt < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(webActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(webActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, webActivity.requestCode);
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    // The WebViewClientImpl receives the progress bar and the
                                    // pvalue from this response.
                                    webView.setWebViewClient(new WebViewClientImpl(webActivity, binding.progressBar, webActivity, pvalue));
                                }
                            }
                            binding = webActivity.binding;
                            if (binding != null) {
                                WebView webView = binding.webView;
                                if (webView != null) {
                                    webView.setWebChromeClient(new WebChromeClientImpl(webActivity));
                                }
                            }
                            // The activity is passed as lifecycle owner, so the callback is
                            // removed when the activity is destroyed.
                            webActivity.getOnBackPressedDispatcher().addCallback(webActivity, new BackPressCallback(webActivity));
                        }
                    } else {
                        // A flag other than 1 only shows a connection message, and the page is not
                        // set up.
                        Toast.makeText(App.context, "Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            default: {
                Lrp logoutResponse = (Lrp) obj;
                // A null Lrp is ignored, with no teardown and no navigation.
                if (logoutResponse != null) {
                    // Flag 1 and any other flag run the same teardown; only the toast differs,
                    // app_logout versus auth_failed.
                    if (logoutResponse.getResultFlag() == 1) {
                        // firstLoad is set false before anything else, so a repeated value skips
                        // the teardown while the flag stays false.
                        if (webActivity.firstLoad) {
                            webActivity.firstLoad = false;

                            PrefsManager prefsManager = PrefsManager.getInstance(webActivity);
                            // Login status, token, coordinates and user id are overwritten with
                            // blanks rather than removed.
                            prefsManager.put("Login_status", "");
                            prefsManager.put("TOKEN", "");
                            prefsManager.put("USER_LAT", "");
                            prefsManager.put("USER_LONG", "");
                            prefsManager.put("USER_ID", "");
                            WebPageBinding binding = webActivity.binding;
                            WebView webView = binding != null ? binding.webView : null;
                            if (webView != null) {
                                // clearCache(true) removes the disk cache too, and clearHistory
                                // drops the back list.
                                webView.clearCache(true);
                            }
                            binding = webActivity.binding;
                            webView = binding != null ? binding.webView : null;
                            if (webView != null) {
                                webView.clearHistory();
                            }
                            binding = webActivity.binding;
                            webView = binding != null ? binding.webView : null;
                            if (webView != null) {
                                // Loading about:blank replaces the current page with an empty one
                                // before the activity closes.
                                webView.loadUrl("about:blank");
                            }
                            Toast.makeText(webActivity, webActivity.getString(R.string.app_logout), Toast.LENGTH_LONG).show();
                            // SIAct is started before finish, so the user lands there.
                            webActivity.startActivity(new Intent(webActivity, SIAct.class));
                            webActivity.finish();
                        }
                    } else if (webActivity.firstLoad) {
                        webActivity.firstLoad = false;

                        // The same values are blanked as in the flag-1 branch.
                        PrefsManager prefsManager = PrefsManager.getInstance(webActivity);
                        prefsManager.put("Login_status", "");
                        prefsManager.put("TOKEN", "");
                        prefsManager.put("USER_LAT", "");
                        prefsManager.put("USER_LONG", "");
                        prefsManager.put("USER_ID", "");
                        WebPageBinding binding = webActivity.binding;
                        WebView webView = binding != null ? binding.webView : null;
                        if (webView != null) {
                            webView.clearCache(true);
                        }
                        binding = webActivity.binding;
                        webView = binding != null ? binding.webView : null;
                        if (webView != null) {
                            webView.clearHistory();
                        }
                        binding = webActivity.binding;
                        webView = binding != null ? binding.webView : null;
                        if (webView != null) {
                            webView.loadUrl("about:blank");
                        }
                        // Only this message differs from the flag-1 teardown.
                        Toast.makeText(webActivity, webActivity.getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
                        webActivity.startActivity(new Intent(webActivity, SIAct.class));
                        webActivity.finish();
                    }
                }
                return;
            }
        }
    }
}
